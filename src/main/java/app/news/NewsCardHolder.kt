/*
 * Fills a news list card from info.doc in one of three layouts: an ad layout for docs with
 * isColumbusAd set and desc "AD", an announcement layout for style 609, and a default
 * source-and-time layout. The ad layout returns early and takes its image from doc.icon. The other
 * two fall through to a shared step that uses the first entry of doc.imgs. Both image paths go
 * through loadImage, which shows a local preview drawable when the url is empty.
 */
package app.news

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.feed.NewsViewHolderBase
import app.feed.TouchFeedbackListener
import app.search.ImageUtils
import app.util7.AppUtils
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsViewHolderInfo

/**
 * News card with an optional cover image, a title and a bottom row.
 * Sponsored docs whose description is "AD" show the "AD" label and their icon.
 */
class NewsCardHolder(itemView: View) : NewsViewHolderBase(itemView) {

    val coverImage: ImageView = itemView.findViewById(R.id.img_news)
    val titleView: TextView = itemView.findViewById(R.id.tv_title)
    // Bottom row: source name, announcement or "AD".
    val labelView: TextView = itemView.findViewById(R.id.tv_label)
    val timeView: TextView = itemView.findViewById(R.id.tv_time)

    /**
     * Read once per holder from a dimension resource, in pixels, and passed to every image load.
     */
    val imageWidth = itemView.context.resources.getDimensionPixelSize(R.dimen.search_list_news_img_width)

    init {
        itemView.setOnTouchListener(TouchFeedbackListener(itemView, 12))
    }

    override fun bind(info: NewsViewHolderInfo) {
        val doc = info.doc
        val isAd = doc.isColumbusAd

        val img = coverImage
        val time = timeView
        val label = labelView
        val title = titleView

        // Both conditions must hold; an ad with any other description goes through the normal
        // layouts below.
        if (isAd && doc.desc == "AD") {
            title.text = doc.title
            label.text = "AD"
            label.visibility = View.VISIBLE
            time.visibility = View.GONE
            val adImg = doc.icon
            if (adImg != null && adImg.isNotEmpty()) {
                img.visibility = View.VISIBLE
                loadImage(img, adImg)
            } else {
                img.visibility = View.GONE
            }
            // Skips the doc.imgs step, so this layout only ever shows the icon, never a cover from
            // imgs.
            return
        }

        title.text = doc.title
        if (doc.style == 609) {
            label.visibility = View.VISIBLE
            label.text = doc.announce // Bottom announcement
            // Lifts any width cap on the label so that cap does not cut a long announcement short.
            label.maxWidth = Integer.MAX_VALUE
            time.visibility = View.GONE
        } else {
            // Bottom row: "Source · RelativeTime"
            val source = StringBuilder()
            val timeAndParent = StringBuilder()
            doc.source?.let {
                if (it.isNotEmpty()) {
                    source.append(it)
                    // The separator is prefixed to the time text only when a source exists: source
                    // "Daily" and time "2h" give label "Daily" and time " · 2h", while an empty
                    // source gives a hidden label and time "2h".
                    timeAndParent.append(" · ")
                }
            }
            timeAndParent.append(AppUtils.formatRelativeTime(doc.publishTime))

            if (source.isEmpty()) {
                label.visibility = View.GONE
            } else {
                label.visibility = View.VISIBLE
                label.text = source
            }
            time.text = timeAndParent
            time.visibility = View.VISIBLE
        }

        val imgs = doc.imgs
        if (imgs.isNullOrEmpty()) {
            img.visibility = View.GONE
        } else {
            img.visibility = View.VISIBLE
            loadImage(img, doc.imgs.get(0))
        }
    }

    fun loadImage(imageView: ImageView, imageUrl: String?) {
        // Null and empty urls both end here, setting the preview drawable directly with no load
        // request.
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setImageResource(R.drawable.spot_preview_profile)
            return
        }
        val w = imageView.layoutParams.width
        val h = imageView.layoutParams.height
        ImageUtils.loadImageWithDefaults(
            imageView.context, imageUrl, imageView,
            w, h, R.drawable.spot_preview_profile, null,
            R.drawable.spot_preview_profile, null, imageWidth, null, null
        )
    }
}
