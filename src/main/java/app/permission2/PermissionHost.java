/*
 * Lets a component expose the permission handler that callers use to check and request
 * permissions.
 */
package app.permission2;

public interface PermissionHost {
   PermissionHandler getPermissionHandler();
}
