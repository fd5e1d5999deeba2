package app.util7

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import permissionutil.PermissionUtils

/** Whether the app may read the device's files, as the local file search needs. */
object StoragePermissions {
    @JvmStatic
    fun isGranted(context: Context): Boolean = PermissionUtils.getFilePermissions().all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }
}
