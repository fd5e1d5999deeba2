package entity

import android.graphics.drawable.Drawable
import com.mi.appfinder.common.annotation.KeepAll
import items.ListItem

/**
 * One mixed-out media item of an AI answer: an image (item type 0) or, with a video id, a video
 * (type 1). imageHeight and imageDrawable are filled in when the mixout grid loads the image.
 */
@KeepAll
open class MixOutItem(
    var thumb: String? = null,
    var icon: String? = null,
    var url: String? = null,
    var vId: String? = null,
    var vLength: String? = null,
    var vTitle: String? = null
) : ListItem {
    @Transient
    var imageHeight: Int = 0

    @Transient
    var imageDrawable: Drawable? = null

    override fun getItemType(): Int = if (vId.isNullOrEmpty()) 0 else 1
}
