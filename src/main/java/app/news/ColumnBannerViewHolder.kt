/*
 * Renders one of three styled column banners, picking background, cover, divider and logo
 * drawables by the item's index among the news entries. The constructor snapshots the inflated
 * sizes and margins of the container, cover, logo, title and tag. restoreDefaultLayout uses them
 * to undo the taller layout that index 1 applies, since a recycled holder may be rebound at
 * another index. After styling, bind fills the title, tag and cover image from the doc and reports
 * a show event for items that are not ads.
 */
package app.news

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.adapter.extras.AppHelper
import app.feed.NewsViewHolderBase
import app.feed.TouchFeedbackListener
import app.search.ImageUtils.Companion.loadImageWithDefaults
import app.overlay.dpToPx
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsViewHolderInfo

class ColumnBannerViewHolder(val context: Context, itemView: View) :
    NewsViewHolderBase(itemView) {
    val container: ConstraintLayout = itemView.findViewById(R.id.cl_container)
    val logoView: ImageView = itemView.findViewById(R.id.top3_rank_icon)
    val iconView: ImageView = itemView.findViewById(R.id.cover_image)
    val titleView: TextView = itemView.findViewById(R.id.title)
    val divider: View = itemView.findViewById(R.id.divider_line)
    val tagView: TextView = itemView.findViewById(R.id.tv_news_tag)
    /**
     * Pixel size of 12dp, used as the cover image corner radius.
     */
    val cornerRadius = dpToPx(12f, context)
    /**
     * These defaults are captured before any bind changes the layout. A margin default is null
     * when the params are not of the cast type, and restoreDefaultLayout then keeps the current
     * margin.
     */
    private val defaultContainerHeight = container.layoutParams.height
    private val defaultContainerTopMargin = (container.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
    private val defaultIconWidth = iconView.layoutParams.width
    private val defaultIconHeight = iconView.layoutParams.height
    private val defaultLogoTopMargin = (logoView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
    private val defaultTitleTopMargin = (titleView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
    private val defaultTitleBottomMargin = (titleView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
    private val defaultTagTopMargin = (tagView.layoutParams as? ConstraintLayout.LayoutParams)?.topMargin

    // Puts back the inflated sizes and margins that index 1 overrides.
    private fun restoreDefaultLayout() {
        container.layoutParams = (container.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            topMargin = defaultContainerTopMargin ?: topMargin
            height = defaultContainerHeight
        }
        iconView.layoutParams = iconView.layoutParams.apply {
            width = defaultIconWidth
            height = defaultIconHeight
        }
        logoView.layoutParams = (logoView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            topMargin = defaultLogoTopMargin ?: topMargin
        }
        titleView.layoutParams = (titleView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            topMargin = defaultTitleTopMargin ?: topMargin
            bottomMargin = defaultTitleBottomMargin ?: bottomMargin
        }
        tagView.layoutParams = (tagView.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            topMargin = defaultTagTopMargin ?: topMargin
        }
    }

    init {
        // Installed once per holder rather than on each bind.
        itemView.setOnTouchListener(TouchFeedbackListener(itemView, 5))
    }

    override fun bind(info: NewsViewHolderInfo) {
        val doc = info.doc
        val provider = info.bannerData
        // Non-empty bannerData means a banner takes position 0, so pos shifts down by one: pos 2
        // gives index 1 with banners, but stays 2 when bannerData is null or empty.
        val index = if (provider?.isEmpty() == false) info.pos - 1 else info.pos
        // Indices other than 0, 1 and 2 match no branch and keep the drawables and layout of the
        // last bind.
        when (index) {
            0 -> {
                // Runs first because this holder may still carry the enlarged layout from an
                // earlier index-1 bind.
                restoreDefaultLayout()
                iconView.setBackgroundResource(R.drawable.column_banner_cover_image_bg)
                container.setBackgroundResource(R.drawable.column_banner_bg)
                divider.setBackgroundResource(R.drawable.column_banner0_dive_line)
                logoView.setImageResource(R.drawable.column_banner_0_logo)
            }

            1 -> {
                // Index 1 is the tall variant: no top margin, a 177dp container, a 54dp square
                // cover and shifted logo, title and tag margins.
                container.layoutParams = (container.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    topMargin = dpToPx(0f, context)
                    height = dpToPx(177f, context)
                }
                container.setBackgroundResource(R.drawable.column_banner1_bg)
                iconView.setBackgroundResource(R.drawable.column_banner1_cover)
                iconView.layoutParams.width = dpToPx(54f, iconView.context)
                iconView.layoutParams.height = dpToPx(54f, iconView.context)
                logoView.layoutParams = (logoView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    topMargin = dpToPx(35f, context)
                }
                logoView.setImageResource(R.drawable.column_banner1_logo)
                titleView.layoutParams = (titleView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    topMargin = dpToPx(21f, context)
                    bottomMargin = dpToPx(14f, context)
                }
                divider.setBackgroundResource(R.drawable.column_banner2_dive_line)
                tagView.layoutParams = (tagView.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    topMargin = dpToPx(137f, context)
                }
            }

            2 -> {
                restoreDefaultLayout()
                iconView.setBackgroundResource(R.drawable.column_banner2_cover)
                container.setBackgroundResource(R.drawable.column_banner2_bg)
                divider.setBackgroundResource(R.drawable.column_banner3_dive_line)
                logoView.setImageResource(R.drawable.column_banner2_logo)
            }
        }

        titleView.text = doc.title
        // Ads get the ad label; everything else gets the sport label.
        tagView.text =
            if (doc.isColumbusAd) context.getString(R.string.news_ad_label) else context.getString(R.string.news_sport_label)
        val icon = doc.icon
        // Null and empty icons both show default_app_icon without calling the loader.
        if (TextUtils.isEmpty(icon)) {
            iconView.setImageResource(R.drawable.default_app_icon)
        } else {
            iconView.run {
                // The size comes from layoutParams, not the measured size, so after an index-1
                // bind the request is 54dp square.
                loadImageWithDefaults(
                    context,
                    icon,
                    this,
                    layoutParams.width,
                    layoutParams.height,
                    -1,
                    null,
                    -1,
                    null,
                    cornerRadius,
                    null,
                    null
                )
            }
        }
        iconView.contentDescription = doc.title
        if (!doc.isColumbusAd) {
            // Ads are not reported, and a null gameCategory is reported as an empty string.
            AppHelper.reportGameTabShow(info.gameCategory ?: "")
        }
    }
}
