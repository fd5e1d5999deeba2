/*
 * Binds one news doc to a big-image card: a title, an optional cover image clipped to rounded
 * corners, and a bottom row of source, relative time and a sponsored label. The constructor sets
 * the clipping and touch feedback once. bind then sets each view's visibility and content from
 * info.doc. Ad status hides the time and shows the label, and the clock icon depends on the source
 * visibility set just before it.
 */
package app.news

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.feed.NewsViewHolderBase
import app.feed.TouchFeedbackListener
import app.tasks.RoundedOutlineProvider
import logging.Logger
import app.search.ImageUtils
import app.util7.AppUtils
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsViewHolderInfo

/**
 * Big-image news card: title, rounded cover image and a bottom row with
 * source, relative time and a sponsored label for ads.
 */
class BigImgNewsHolder(itemView: View) : NewsViewHolderBase(itemView) {
    val coverImage: ImageView = itemView.findViewById(R.id.news_cover_image)
    val titleView: TextView = itemView.findViewById(R.id.tv_title)
    val sourceView: TextView = itemView.findViewById(R.id.tv_label)
    // Shows the relative time, with a clock icon when the source is visible.
    val timeView: TextView = itemView.findViewById(R.id.tv_time)
    val labelView: TextView = itemView.findViewById(R.id.news_ad_label)


    /**
     * Twelve density-independent pixels in screen pixels, e.g. 36f on a density of 3.0.
     */
    val cornerRadius: Float = itemView.context.resources.displayMetrics.density * 12f

    init {
        // The corners come from the view outline rather than from the bitmap, and the loader below
        // gets a corner size of 0.
        coverImage.outlineProvider = RoundedOutlineProvider(cornerRadius, 0)
        coverImage.clipToOutline = true
        itemView.setOnTouchListener(TouchFeedbackListener(itemView, 14))
    }

    override fun bind(info: NewsViewHolderInfo) {
        val doc = info.doc

        val newsTitle = doc.title
        val imgs = doc.imgs
        val imgsSize = imgs?.size ?: 0

        Logger.info("SquidBigImgItemHolder", "updateView: title=" + newsTitle + ", imgs=" + imgsSize + ", source=" + doc.source)
        titleView.text = doc.title
        val imgList = doc.imgs
        val img = coverImage
        // A null list and an empty list are treated alike, and GONE removes the image from layout
        // so the title takes its space.
        if (imgList != null && imgList.isNotEmpty()) {
            img.visibility = View.VISIBLE
            val cornerSize = 0
            val imageUrl: String = doc.imgs.get(0)
            val w = img.layoutParams.width
            val h = img.layoutParams.height
            val fallbackImg = R.drawable.spot_preview_5
            ImageUtils.loadImageWithDefaults(
                img.context, imageUrl, img, w, h, fallbackImg, null,
                fallbackImg, null, cornerSize, null, null
            )
        } else {
            img.visibility = View.GONE
            Logger.info("SquidBigImgItemHolder", "updateView: no image, hide coverImage")
        }

        // Either condition alone makes the doc an ad: style 622 or the isColumbusAd flag.
        val isAd = doc.style == 622 || doc.isColumbusAd
        val source = doc.source

        if (source.isNullOrEmpty()) {
            sourceView.visibility = View.GONE
        } else {
            sourceView.visibility = View.VISIBLE
            sourceView.text = doc.source
        }

        if (isAd) {
            timeView.visibility = View.GONE
        } else {
            timeView.visibility = View.VISIBLE
            timeView.text = AppUtils.formatRelativeTime(doc.publishTime)
            // Relies on sourceView having been set earlier in this same call; moved above that
            // block, it would read the previous item's source state.
            if (sourceView.visibility == View.VISIBLE) {
                timeView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_official_news_clock,
                    0, 0, 0
                )
            } else {
                // Clears a clock left by an earlier bind of this reused holder.
                timeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            }
        }

        if (isAd) {
            labelView.visibility = View.VISIBLE
            labelView.text = itemView.context.getString(R.string.search_zero_page_title_sponsored_content)
        } else {
            labelView.visibility = View.GONE
        }
    }
}
