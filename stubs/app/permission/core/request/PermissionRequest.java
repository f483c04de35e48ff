// Stand-in for the permission library's app.permission.core.request.PermissionRequest: asks the
// Activity for the permissions it lacks; the answer comes back through
// PermissionManager.onRequestPermissionsResult.
package app.permission.core.request;

import android.app.Activity;
import android.content.pm.PackageManager;

import app.permission.core.PermissionCallback;
import app.permission.core.PermissionManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequest {
	private final Activity activity;
	private String[] permissions = new String[0];

	public PermissionRequest(Activity activity) {
		this.activity = activity;
	}

	public void permissions(String[] permissions) {
		this.permissions = permissions;
	}

	/** Calls onAllowed at once when everything is granted, else asks the system. */
	public void start(int requestCode, PermissionCallback callback) {
		List<String> missing = new ArrayList<>();
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			callback.onAllowed();
			return;
		}
		PermissionManager.waitResult(requestCode, callback);
		activity.requestPermissions(missing.toArray(new String[0]), requestCode);
	}
}
