// Stand-in for the permission library's app.permission.core.PermissionInfo: what a refusal hands
// to PermissionCallback.onRefused (the callers read nothing from it).
package app.permission.core;

public class PermissionInfo {
}
