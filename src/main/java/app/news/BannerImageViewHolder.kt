/*
 * Loads a banner's img URL into bannerImage through the shared image loader, using
 * banner_background for both drawable arguments and the configurable cornerRadius.
 */
package app.news

import android.view.View
import android.widget.ImageView
import app.search.ImageUtils.Companion.loadImageWithDefaults
import app.zeropage.BannerViewHolderBase
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Banner

class BannerImageViewHolder(itemView: View) : BannerViewHolderBase(itemView) {
    /**
     * Not looked up from itemView here; it must be assigned before bind runs, or the read throws.
     */
    lateinit var bannerImage: ImageView
    var cornerRadius: Int = 0

    override fun bind(banner: Banner) {
        val image = banner.img
        val imageView = bannerImage
        // A null img loads nothing, so the view keeps its previous image.
        if (image != null) {
            loadImageWithDefaults(
                imageView.context,
                image,
                imageView,
                imageView.width,
                imageView.height,
                R.drawable.banner_background,
                null,
                R.drawable.banner_background,
                null,
                cornerRadius,
                null,
                null
            )
        }
    }
}
