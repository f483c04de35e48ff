// Stand-in for the permission library's app.permission.core.PermissionCallback.
package app.permission.core;

public interface PermissionCallback {
	/** Every asked permission is granted. */
	void onAllowed();

	/** At least one asked permission was refused. */
	void onRefused(PermissionInfo permissionInfo);
}
