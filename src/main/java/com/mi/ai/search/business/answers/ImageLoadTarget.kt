/*
 * A Glide target for one image item. When a load ends, it stores a display height and a drawable
 * on the MixOutImageInfo, counts down a counter shared by the pending loads, and hands the
 * remaining count to the activity. The success path and the failure path each decrement once, so
 * the count falls only as loads finish, whichever way they end.
 */
package com.mi.ai.search.business.answers

import android.content.res.Resources
import android.graphics.drawable.Drawable
import com.mi.ai.search.business.answers.bean.MixOutImageInfo
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import kotlin.jvm.internal.Ref

class ImageLoadTarget(
    private val imageInfo: MixOutImageInfo,
    private val activity: AlteFenMixoutActivity,
    private val pendingCount: Ref.IntRef
) : CustomTarget<Drawable>() {

    override fun onLoadStarted(drawable: Drawable?) {
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        val drawable = resource
        val intrinsicWidth = drawable.intrinsicWidth
        val intrinsicHeight = drawable.intrinsicHeight
        val info = imageInfo
        val act = activity
        // Scales the height to the column width and keeps the aspect ratio. For example, width 500
        // and an image of 400x300 give 500*300/400 = 375, and the integer division truncates.
        if (intrinsicWidth != 0 && intrinsicHeight != 0) {
            info.imageHeight = (act.itemWidth() * intrinsicHeight / intrinsicWidth)
        } else {
            // A zero-sized drawable falls back to a square cell.
            info.imageHeight = (act.itemWidth())
        }
        info.imageDrawable = drawable
        val decrement = --pendingCount.element
        act.onScrollStateIdle(decrement)
    }

    override fun onLoadFailed(drawable: Drawable?) {
        val act = activity
        val columnWidth = act.itemWidth()
        val info = imageInfo
        // A failed load gets a square cell showing the error image.
        info.imageHeight = (columnWidth)
        val resources: Resources = act.resources
        info.imageDrawable =
            resources.getDrawable(R.drawable.ic_generate_pic_error, null)
        val decrement = --pendingCount.element
        act.onScrollStateIdle(decrement)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
