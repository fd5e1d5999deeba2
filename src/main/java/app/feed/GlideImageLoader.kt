/*
 * Loads an image URL into an ImageView with Glide and reports through isAllowedPackage whether a
 * load was started. The mode picks the host. Modes 0 and 1 hold the view directly and round its
 * corners by the owning ZeroPageListAdapter's horizontalSpacing or verticalSpacing. The internal
 * constructor picks mode 2, which reaches the view through a WeakReference and rounds by its
 * AppViewHolder adapter's cornerRadius. Each path refuses to load into a finishing or destroyed
 * Activity.
 */
package app.feed

import android.app.Activity
import android.widget.ImageView
import app.finder.json.MultiImageHolder
import com.bumptech.glide.load.MultiTransformation
import app.image.options.ImageRequestOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.Glide
import feature.registry.DiskStrategy
import java.lang.ref.WeakReference

class GlideImageLoader : MultiImageHolder {
    val mode: Int
    /**
     * An ImageView in modes 0 and 1 and a WeakReference to one in any other mode; owner is cast to
     * match the mode in the same way.
     */
    val target: Any?
    val owner: Any?

    private constructor(mode: Int, target: Any?, owner: Any?, view: ImageView) : super(view, 0) {
        this.mode = mode
        this.target = target
        this.owner = owner
    }
    constructor(view: ImageView, owner: ZeroPageListAdapter, mode: Int) : this(mode, view, owner, view)
    internal constructor(holder: AppViewHolder, view: ImageView, reference: WeakReference<*>) : this(2, reference, holder, view)
    /**
     * Returns true once a request is started and false when nothing is loaded. The Activity check
     * runs first because Glide rejects requests for a destroyed Activity.
     */
    override fun isAllowedPackage(url: String?): Boolean {
        val owner = owner
        val d = DiskStrategy.defaultStrategy
        when (mode) {
            0 -> {
                val receiver = owner as ZeroPageListAdapter
                val v = if (!(receiver.context is Activity && (receiver.context.isFinishing || receiver.context.isDestroyed))) {
                    val image: ImageView = target as ImageView
                    var options = ImageRequestOptions().setSize(
                        image.layoutParams.width,
                        image.layoutParams.height,
                    ).setDiskStrategy(d).setPlaceholder(com.mi.appfinder.R.drawable.icon_dll_place_holder).format()
                    var req = Glide.with(image).load(url).apply(options)
                    // CenterCrop runs before RoundedCorners, so a spacing of 12 rounds the cropped
                    // image by 12; a spacing of 0 or less adds no transform at all.
                    if (receiver.horizontalSpacing > 0) {
                        req = req.transform(MultiTransformation(CenterCrop(), RoundedCorners(receiver.horizontalSpacing)))
                    }
                    req.into(image)
                    true
                } else {
                    false
                }
                return v
            }
            1 -> {
                val receiver = owner as ZeroPageListAdapter
                val v = if (!(receiver.context is Activity && (receiver.context.isFinishing || receiver.context.isDestroyed))) {

                    val image: ImageView = target as ImageView
                    var options = ImageRequestOptions().setSize(
                        image.layoutParams.width,
                        image.layoutParams.height,
                    ).setDiskStrategy(d).setPlaceholder(com.mi.appfinder.R.drawable.icon_dll_place_holder).format()
                    var req = Glide.with(image).load(url).apply(options)
                    if (receiver.verticalSpacing > 0) {
                        req = req.transform(MultiTransformation(CenterCrop(), RoundedCorners(receiver.verticalSpacing)))
                    }
                    req.into(image)
                    true
                } else {
                    false
                }


                return v
            }
            else -> {
                // A cleared reference means the view is gone, so false is returned without loading
                // anything.
                val root = ((target as WeakReference<*>).get() as ImageView?) ?: return false
                val context = root.context
                // This branch checks both isFinishing and isDestroyed.
                if (context is Activity && (context.isFinishing || context.isDestroyed)) {
                    return false
                }
                // No size is set here, and the request is bound to the view's context rather than
                // to the view itself.
                var options = ImageRequestOptions().setDiskStrategy(d).setPlaceholder(com.mi.appfinder.R.drawable.icon_dll_place_holder).format()
                var request = Glide.with(context).load(url).apply(options)
                val holder = owner as AppViewHolder
                if (holder.adapter.cornerRadius > 0) {
                    request = request.transform(MultiTransformation(CenterCrop(), RoundedCorners(holder.adapter.cornerRadius)))
                }
                request.into(root)
                return true
            }


        }
    }

}
