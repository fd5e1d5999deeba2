/*
 * Binds a ranked news row whose decoration depends on viewType. Type 2 is a padded card where the
 * first three rows get item_background and a larger bottom margin. Type 3 swaps the rank number
 * for a rank icon on the first three rows, and any other type is a flat row. In every type, the
 * category "recent" hides both rank views and pulls the cover image flush to the start. After the
 * style step, bind sets the rank number and its color, the title, description, tag and cover
 * image, and reports a show event for items that are not ads.
 */
package app.news

import android.annotation.SuppressLint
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

/**
 * viewType and category are fixed for the holder's life, so every bind of it follows the same
 * style branch.
 */
class NewsViewHolder(
    val context: Context,
    itemView: View,
    val viewType: Int,
    val category: String?
) :
    NewsViewHolderBase(itemView) {
    val rankView: TextView = itemView.findViewById(R.id.tv_top_rank)
    val rankIcon: ImageView = itemView.findViewById(R.id.top3_rank_icon)
    val coverImage: ImageView = itemView.findViewById(R.id.cover_image)
    val titleView: TextView = itemView.findViewById(R.id.title)
    val descView: TextView = itemView.findViewById(R.id.desc)
    val tagView: TextView = itemView.findViewById(R.id.tv_news_tag)
    /**
     * Pixel size of 12dp, used as the cover image corner radius.
     */
    val cornerRadius = dpToPx(12f, context)

    init {
        itemView.setOnTouchListener(TouchFeedbackListener(itemView, 4))
    }

    @SuppressLint("SetTextI18n")
    override fun bind(info: NewsViewHolderInfo) {
        val doc = info.doc
        val provider = info.bannerData
        // Shifted as in the banner holders: pos 1 with non-empty bannerData gives index 0, shown
        // below as rank 1 in top1_rank_color.
        val index = if (provider?.isEmpty() == false) info.pos - 1 else info.pos
        when (viewType) {
            2 -> {
                (itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    bottomMargin = dpToPx(8f, context)
                }
                // Compared by equality, so a null category takes the ranked path.
                if (category == "recent") {
                    rankView.visibility = View.GONE
                    rankIcon.visibility = View.GONE
                    (coverImage.layoutParams as ConstraintLayout.LayoutParams).marginStart =
                        0
                } else {
                    rankView.visibility = View.VISIBLE
                    rankIcon.visibility = View.GONE
                    (coverImage.layoutParams as ConstraintLayout.LayoutParams).marginStart =
                        dpToPx(4)
                }
                itemView.setPadding(
                    dpToPx(6f, itemView.context),
                    dpToPx(9f, itemView.context),
                    dpToPx(6f, itemView.context),
                    dpToPx(9f, itemView.context)
                )
                // Index 2 gets the card background and an 8dp bottom margin, while index 3 gets
                // neither and 4dp; recent rows are always plain.
                if (index < 3 && category != "recent") {
                    itemView.setBackgroundResource(R.drawable.item_background)
                    (itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                        bottomMargin = dpToPx(8f, context)
                    }
                } else {
                    // Resource 0 clears a background left by an earlier top-three bind.
                    itemView.setBackgroundResource(0)
                    (itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                        bottomMargin = dpToPx(4f, context)
                    }
                }
            }

            3 -> {
                if (index < 3) {
                    if (category == "recent") {
                        rankView.visibility = View.GONE
                        rankIcon.visibility = View.GONE
                        (coverImage.layoutParams as ConstraintLayout.LayoutParams).marginStart =
                            0
                    } else {
                        rankView.visibility = View.GONE
                        rankIcon.visibility = View.VISIBLE
                        (coverImage.layoutParams as ConstraintLayout.LayoutParams).marginStart =
                            dpToPx(8)
                    }
                    val layoutParams = coverImage.layoutParams
                    if (layoutParams is ConstraintLayout.LayoutParams) {
                        // Anchors the cover image's start edge to the end of the rank icon view.
                        layoutParams.startToEnd = R.id.top3_rank_icon
                    }
                    // 0 stands for no icon. With index below 3, only a negative index keeps 0,
                    // such as pos 0 while banners are present, and the previous icon then stays in
                    // place.
                    var result = 0
                    when (index) {
                        0 -> {
                            result = R.drawable.top1_rank_icon
                        }

                        1 -> {
                            result = R.drawable.top2_rank_icon
                        }

                        2 -> {
                            result = R.drawable.top3_rank_icon
                        }
                    }
                    if (result != 0) {
                        rankIcon.setImageResource(result)
                    }
                } else {
                    // Type 3 rows from index 3 on show the number instead of the icon.
                    if (category == "recent") {
                        rankView.visibility = View.GONE
                        rankIcon.visibility = View.GONE
                        (coverImage.layoutParams as ConstraintLayout.LayoutParams).marginStart =
                            0
                    } else {
                        rankView.visibility = View.VISIBLE
                        rankIcon.visibility = View.GONE
                        (coverImage.layoutParams as ConstraintLayout.LayoutParams).marginStart =
                            dpToPx(8)
                    }
                }
            }

            else -> {
                // Flat rows have no background and no padding.
                itemView.setBackgroundResource(0)
                itemView.setPadding(0, 0, 0, 0)
                if (category == "recent") {
                    rankView.visibility = View.GONE
                    rankIcon.visibility = View.GONE
                    (coverImage.layoutParams as ConstraintLayout.LayoutParams).marginStart =
                        0
                } else {
                    rankView.visibility = View.VISIBLE
                    rankIcon.visibility = View.GONE
                    (coverImage.layoutParams as ConstraintLayout.LayoutParams).marginStart =
                        dpToPx(8)
                }
            }
        }

        // Rank is one-based, and rows past the third share top_other_rank_color.
        rankView.text = "${index + 1}"
        rankView.setTextColor(
            context.getColor(
                when (index) {
                    0 -> R.color.top1_rank_color
                    1 -> R.color.top2_rank_color
                    2 -> R.color.top3_rank_color
                    else -> R.color.top_other_rank_color
                }
            )
        )
        titleView.text = doc.title
        // Ads show desc and other docs show announce; a null or empty value hides the view.
        val desc = if (doc.isColumbusAd) doc.desc else doc.announce
        descView.text = desc
        descView.visibility = if (desc.isNullOrEmpty()) View.GONE else View.VISIBLE
        tagView.text = if (doc.isColumbusAd) context.getString(R.string.news_ad_label)
        else context.getString(R.string.news_sport_label)

        val icon = doc.icon
        // Null and empty icons both show default_app_icon without calling the loader.
        if (TextUtils.isEmpty(icon)) {
            coverImage.setImageResource(R.drawable.default_app_icon)
        } else {
            coverImage.run {
                // The requested size comes from the cover's layoutParams rather than its measured
                // size.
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
        coverImage.contentDescription = doc.title
        // Ads are not reported, and a null gameCategory is reported as an empty string.
        if (!doc.isColumbusAd) {
            AppHelper.reportGameTabShow(info.gameCategory ?: "")
        }
    }
}
