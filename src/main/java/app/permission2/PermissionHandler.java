/*
 * Contract to check, request and show rationale for runtime permissions, with request results
 * delivered to a callback object.
 */
package app.permission2;

public interface PermissionHandler {
   boolean isPermissionGranted(String permission);

   void requestPermissions(String[] permissions, PermissionResultCallback callback);

   boolean shouldShowRationale(String permission);
}
