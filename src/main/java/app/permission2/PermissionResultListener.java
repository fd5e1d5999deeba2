/*
 * Callback that receives the permissions, their grant results and a boolean flag.
 */
package app.permission2;

public interface PermissionResultListener {
   void onRequestPermissionsResult(String[] permissions, int[] grantResults, boolean requested);
}
