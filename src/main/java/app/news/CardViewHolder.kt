/*
 * Binds a news card in one of two layouts chosen by viewType: a hot search entry with heat text
 * and an image, or a priced app entry with an optional rank arrow. Two fields are loosely typed
 * and hold different objects per layout. Each bind path casts them back: ivArrow to Context or
 * AppCompatImageView, and tvTime to ImageView or TextView. The init block must therefore have run
 * the matching branch for those casts to succeed. Images load through
 * ImageUtils.loadImageWithDefaults, and a default drawable is used when the URL is empty.
 */
package app.news

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.ads4.AdAppManager
import app.feed.NewsViewHolderBase
import app.feed.TouchFeedbackListener
import app.search.ImageUtils
import app.tasks.RoundedOutlineProvider
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsViewHolderInfo

/**
 * Views are looked up only when viewType is 0 or 1. bind routes 0 to the hot search layout and every
 * other value to the popular app layout.
 */
class CardViewHolder(itemView: View, val viewType: Int) : NewsViewHolderBase(itemView) {
    lateinit var tvTitle: TextView
    lateinit var ivIcon: ImageView
    // 热搜卡片中存放 Context，商品卡片中为排名角标
    lateinit var ivArrow: Any
    lateinit var tvPopularity: TextView
    // 热搜卡片中为箭头图标，商品卡片中为价格文本
    lateinit var tvTime: View

    init {
        // viewType 1 is the popular app layout. It also gets touch feedback, and its corners are
        // clipped to the hot_news_corner_radius dimension.
        if (viewType == 1) {
            tvTitle = itemView.findViewById(R.id.tv_title)
            ivIcon = itemView.findViewById(R.id.iv_icon)
            tvPopularity = itemView.findViewById(R.id.tv_popularity)
            tvTime = itemView.findViewById<TextView>(R.id.tv_time)
            ivArrow = itemView.findViewById<AppCompatImageView>(R.id.iv_arrow)

            itemView.setOnTouchListener(TouchFeedbackListener(itemView, 6))
            itemView.outlineProvider = RoundedOutlineProvider(itemView.resources.getDimension(R.dimen.hot_news_corner_radius), 0)
            itemView.clipToOutline = true
        } else if (viewType == 0) {
            tvTitle = itemView.findViewById(R.id.tv_title)
            ivIcon = itemView.findViewById(R.id.iv_icon)
            tvPopularity = itemView.findViewById(R.id.tv_popularity)
            tvTime = itemView.findViewById<ImageView>(R.id.iv_arrow)
            // This layout needs no arrow view in this field, so the field keeps the context that
            // bindHotSearch uses to read string resources.
            ivArrow = itemView.context
        }
    }

    override fun bind(data: NewsViewHolderInfo) {
        when (viewType) {
            0 -> bindHotSearch(data)
            else -> bindPopularApp(data)
        }
    }

    private fun bindPopularApp(data: NewsViewHolderInfo) {
        val item = data.doc
        tvTitle.text = item.title

        // Only positions 0 to 2 get a rank arrow, and only when ads are enabled. The value -1
        // means no arrow and hides the view.
        val arrowResId = if (AdAppManager.adEnabled) {
            when (data.pos) {
                0 -> R.drawable.zero_page_arrow_promo_1
                1 -> R.drawable.zero_page_arrow_promo_2
                2 -> R.drawable.zero_page_arrow_promo_3
                else -> -1
            }
        } else -1
        val arrow = ivArrow as AppCompatImageView
        if (arrowResId != -1) {
            arrow.setImageResource(arrowResId)
            arrow.visibility = View.VISIBLE
        } else {
            arrow.visibility = View.GONE
        }

        // 显示原价还是活动价?
        val diff = Math.abs(item.price - item.dcprice)
        // The discounted price is shown only if it is positive, below the list price and at least
        // 0.01 away from it. For example, price 9.99 with dcprice 7.99 shows the currency plus
        // 7.99 as the main text and 9.99 struck through. With dcprice 0, only 9.99 is shown and
        // the struck-through view is hidden.
        val priceText = if (diff >= 0.01f && item.dcprice > 0 && item.dcprice < item.price) {
            tvPopularity.visibility = View.VISIBLE
            tvPopularity.text = item.currency + item.price
            tvPopularity.paint.flags = Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
            item.currency + item.dcprice
        } else {
            tvPopularity.visibility = View.GONE
            item.currency + item.price
        }
        (tvTime as TextView).text = priceText

        // icon
        val iconUrl = item.icon
        if (TextUtils.isEmpty(iconUrl)) {
            ivIcon.setImageResource(R.drawable.zero_page_card_icon_default)
        } else {
            // The icon view's current width and height are passed as the target size.
            ImageUtils.loadImageWithDefaults(ivIcon.context, iconUrl, ivIcon, ivIcon.width, ivIcon.height,
                -1, null, -1, null, 0, null, null)
        }
    }

    private fun bindHotSearch(data: NewsViewHolderInfo) {
        val item = data.doc

        tvTitle.text = item.title

        val heatStr = item.heats
        val heat = heatStr?.toIntOrNull()
        val context = ivArrow as Context
        // Heat above 1000 is rounded down to whole thousands, so 2750 becomes 2000 in the
        // multiplier pattern. Any other value, including text that does not parse, goes through
        // the plain popularity pattern.
        if (heat != null && heat > 1000) {
            val pattern = context.resources.getString(R.string.zero_search_hot_search_multiplier)
            tvPopularity.text = String.format(pattern, Math.floorDiv(heat, 1000) * 1000)
        } else {
            val pattern = context.resources.getString(R.string.zero_search_hot_search_popularity)
            tvPopularity.text = String.format(pattern, heat)
        }
        // Lifts any maximum width so the heat text can take all the space its layout allows.
        tvPopularity.maxWidth = Int.MAX_VALUE


        val icons = item.imgs
        if (!icons.isNullOrEmpty()) {
            ivIcon.visibility = View.VISIBLE
            val iconUrl = icons.first()
            if (TextUtils.isEmpty(iconUrl)) {
                ivIcon.setImageResource(R.drawable.zero_page_card_icon_default)
            } else {
                // Screen width is used for both target dimensions, so the image request is square.
                val widthPixels = ivIcon.context.resources.displayMetrics.widthPixels
                ImageUtils.loadImageWithDefaults(ivIcon.context, iconUrl, ivIcon, widthPixels, widthPixels,
                    R.drawable.zero_page_card_icon_placeholder, null,
                    R.drawable.zero_page_card_icon_placeholder, null, 0, null, null)
            }
            (tvTime as ImageView).visibility = View.VISIBLE
        } else {
            ivIcon.setImageResource(R.drawable.zero_page_card_icon_default)
        }

    }
}
