package app.finder.sdk

import android.content.Intent
import android.content.pm.LauncherApps
import android.os.Process
import android.os.UserHandle
import android.widget.ImageView
import app.finder.json.MultiImageHolder
import com.mi.appfinder.common.bean.AppEntity
import com.mi.appfinder.common.bean.FinderEntity

/**
 * Loads an entity's system icon into its row's image view: an app's launcher activity icon
 * (kept on the AppEntity so the next bind shows it at once) or, for a shortcut, its app's icon.
 * Icons given by URL are left to the row's Glide load. A library entity loads its own image into
 * the view that this holder carries.
 */
class IconLoadCallback(val entity: FinderEntity, val imageView: ImageView, kind: Int) : MultiImageHolder(imageView, kind) {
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
        // The library's app icons give no user: theirs is this one.
        val activity = launcherApps?.resolveActivity(intent, userHandle ?: Process.myUserHandle()) ?: return launchComponent(targetPackage, destId, null)
        val icon = activity.getBadgedIcon(0)
        (entity as? AppEntity)?.mIconDrawable = icon
        imageView.setImageDrawable(icon)
        return true
    }

    override fun isAllowedPackage(targetPackage: String?): Boolean = false

    override fun refresh() {
    }
}
