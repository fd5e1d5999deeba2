package app.pkg

import android.content.Context
import android.content.pm.PackageManager

/** Package lookups for the search sources. */
object PackageUtils {
    /** True when no package of that name is installed (or no name is given). */
    @JvmStatic
    fun isUninstalled(context: Context, packageName: String?): Boolean {
        if (packageName == null) return true
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            false
        } catch (e: PackageManager.NameNotFoundException) {
            true
        }
    }
}
