package app.finder.sdk

import android.content.Intent
import android.content.pm.LauncherApps
import android.os.UserHandle
import android.widget.ImageView
import app.search.base.PackageLaunchHandler
import com.mi.appfinder.common.bean.AppEntity
import com.mi.appfinder.common.bean.FinderEntity

/**
 * Loads an entity's system icon into its row's image view: an app's launcher activity icon
 * (kept on the AppEntity so the next bind shows it at once) or, for a shortcut, its app's icon.
 * Icons given by URL are left to the row's Glide load.
 */
class IconLoadCallback(val entity: FinderEntity, val imageView: ImageView, val kind: Int) : PackageLaunchHandler {
    override fun launchComponent(targetPackage: String?, destId: String?, accId: String?): Boolean {
        if (targetPackage == null) return false
        return try {
            imageView.setImageDrawable(imageView.context.packageManager.getApplicationIcon(targetPackage))
            true
        } catch (e: Exception) {
            false
        }
    }

    override fun startActivityAsUser(targetPackage: String?, intent: Intent?, destId: String?, userHandle: UserHandle?): Boolean {
        val launcherApps = imageView.context.getSystemService(LauncherApps::class.java)
        val activity = launcherApps?.resolveActivity(intent, userHandle) ?: return launchComponent(targetPackage, destId, null)
        val icon = activity.getBadgedIcon(0)
        (entity as? AppEntity)?.mIconDrawable = icon
        imageView.setImageDrawable(icon)
        return true
    }

    override fun isAllowedPackage(targetPackage: String?): Boolean = false

    override fun refresh() {
    }
}
