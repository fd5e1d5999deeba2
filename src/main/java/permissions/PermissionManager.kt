package permissions

import android.content.Context
import android.content.pm.PackageManager
import app.search.ui.UiController

/**
 * Asks for runtime permissions through the UiController of [context] (a host's own or the shared
 * one) and runs the callback once every permission asked for is granted.
 */
class PermissionManager(val context: Context) {

    fun requestPermissions(permissions: Array<String>, requestCode: Int, onGranted: () -> Unit) {
        UiController.fromContext(context)?.requestPermissionsWithCallback(arrayOf(*permissions), requestCode) { _, grantResults, _ ->
            if (grantResults != null && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                onGranted()
            }
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): PermissionManager = PermissionManager(context)
    }
}
