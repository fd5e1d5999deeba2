/*
 * Puts an ad image into its view with Glide, reached through the PackageLaunchHandler interface:
 * isAllowedPackage takes its package argument as the image url, loads it and always answers true,
 * while both launch calls answer false.
 */
package adimage

import android.content.Intent
import android.os.UserHandle
import android.widget.ImageView
import app.search.base.PackageLaunchHandler
import com.bumptech.glide.Glide

/**
 * Loads an ad image into [imageView]: kind 0 the ad's icon (handed its url through
 * NativeFinderEntity.loadIcon), kind 1 its cover.
 */
class AdImageBinder(
    private val imageView: ImageView,
    private val loader: AdImageLoader,
    private val kind: Int,
) : PackageLaunchHandler {
    fun load(url: String?) {
        // A null or empty url starts no Glide request and leaves the view's current image in
        // place.
        if (!url.isNullOrEmpty()) {
            Glide.with(imageView).load(url).into(imageView)
        }
    }

    override fun isAllowedPackage(targetPackage: String?): Boolean {
        load(targetPackage)
        return true
    }

    override fun launchComponent(targetPackage: String?, destId: String?, accId: String?): Boolean = false

    override fun startActivityAsUser(
        targetPackage: String?, intent: Intent?, destId: String?, userHandle: UserHandle?
    ): Boolean = false

    override fun refresh() {
    }
}
