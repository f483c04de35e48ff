// Stand-in for the permission library's app.permission.core.PermissionManager: a small working
// replacement over the Activity's own checkSelfPermission/requestPermissions. The activity hands
// its onRequestPermissionsResult to onRequestPermissionsResult here, which reaches the callback.
package app.permission.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import app.permission.core.request.PermissionRequest;

public class PermissionManager {
	private static final SparseArray<PermissionCallback> pending = new SparseArray<>();

	public static PermissionRequest with(Activity activity) {
		return new PermissionRequest(activity);
	}

	public static boolean hasPermission(Context context, String permission) {
		return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** Keeps the callback of a request until its result arrives. */
	public static void waitResult(int requestCode, PermissionCallback callback) {
		synchronized (pending) {
			pending.put(requestCode, callback);
		}
	}

	/**
	 * To be called from Activity.onRequestPermissionsResult: hands the answer to the callback
	 * that asked with requestCode. Returns false when no request of this library waits for it.
	 */
	public static boolean onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		PermissionCallback callback;
		synchronized (pending) {
			callback = pending.get(requestCode);
			pending.remove(requestCode);
		}
		if (callback == null) {
			return false;
		}
		boolean allowed = grantResults != null && grantResults.length > 0;
		if (allowed) {
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					allowed = false;
					break;
				}
			}
		}
		if (allowed) {
			callback.onAllowed();
		} else {
			callback.onRefused(new PermissionInfo());
		}
		return true;
	}
}
