/*
 * Fills one hotel row from a ListItem whose SuggestionItem entry supplies the title, rating,
 * address, tag, struck-out price and image. It then sets the row's padding by its position in
 * dataList and attaches a click listener. Numbers shown in text go through the default-locale
 * NumberFormat, so grouping separators follow the device locale.
 */
package app.finder.adapter

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.finder.base.BaseFinderAdapter
import app.finder.base.ItemViewHolder
import app.finder.model.ListItem
import app.finder.suggest.SuggestionItem
import app.overlay.SearchUtils
import app.search.ImageUtils
import java.text.NumberFormat

/**
 * Binds one hotel row. data must be a ListItem whose entry is a SuggestionItem, or the casts
 * below throw ClassCastException.
 */
class BookingResultAdapter(
    context: Context
) : BaseFinderAdapter<Any?>(R.layout.app_finder_item_hotel, context, null) {
    
    /**
     * These pixel values are computed once from dp when the adapter is created. A later density
     * change does not update them.
     */
    val imageCornerRadius = SearchUtils.dpToPx(6f, context)
    val topPadding = SearchUtils.dpToPx(8f, context)
    val bottomPadding = SearchUtils.dpToPx(16f, context)
    
    override fun bindItem(holder: ItemViewHolder?, data: Any?) {
        val item = data as ListItem
        val suggestion = item.entry as SuggestionItem
        
        // 标题
        (holder?.getView(R.id.txv_title) as TextView?)?.apply {
            text = item.entry.text1OfCharSequence ?: item.entry.text1
        }
        
        // 评分分数
        (holder?.getView(R.id.txv_rating_score) as TextView?)?.apply {
            text = item.entry.ratingScore.toString()
        }
        
        // 评分星级
        (holder?.getView(R.id.txv_rating) as TextView?)?.apply {
            // rank both picks the plural form and fills its count placeholder.
            text = resources.getQuantityString(
                R.plurals.app_finder_rating_stars,
                suggestion.rank,
                suggestion.rank)
        }
        
        // 位置
        (holder?.getView(R.id.txv_address) as TextView?)?.apply {
            text = suggestion.text
        }
        
        // 标签
        (holder?.getView(R.id.txv_tag) as TextView?)?.apply {
            // position is grouped by locale, so 1234 prints as 1,234 in an English locale. It
            // follows label directly, with no space.
            text = suggestion.label + NumberFormat.getInstance().format(suggestion.position)
        }
        
        (holder?.getView(R.id.txv_more_tag) as TextView?)?.apply {
            // The quantities are fixed at 1 and 2, so this text is the same for every row. The
            // template receives moreTag first and tag second.
            val tag = resources.getQuantityString(R.plurals.app_finder_hotel_used_time_tag, 1, 1)
            val moreTag = resources.getQuantityString(R.plurals.app_finder_hotel_more_tag, 2, 2)
            text = String.format(resources.getString(R.string.app_finder_hotel_used_time_tag_template), moreTag, tag)
        }
        
        (holder?.getView(R.id.txv_price) as TextView?)?.apply {
            // A count of 0 hides the view and leaves its previous text in place. Any other count
            // shows label followed by the formatted count.
            if (suggestion.count == 0) {
                visibility = View.GONE
            } else {
                val price = NumberFormat.getInstance().format(suggestion.count)
                text = suggestion.label + price
                // Assigning flags replaces every flag the paint already had with just anti-alias
                // and strike-through.
                paint.flags = Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
                visibility = View.VISIBLE
            }
        }
        (holder?.getView(R.id.iiv_icon) as AppCompatImageView?)?.let { ImageView ->
            ImageUtils.loadImage(
                item.entry.cardImage,
                ImageView,
                R.drawable.app_finder_ic_article_default,
                imageCornerRadius
            )
        }
        
        holder?.itemView?.apply {
            val curPosition = holder!!.getPosition()
            // With three rows, the top/bottom padding is 8/16 dp for row 0, 16/16 for row 1 and
            // 16/8 for row 2. A single row takes the first branch.
            if (curPosition == 0) {
                setPadding(paddingLeft, topPadding, paddingRight, bottomPadding)
            } else if (curPosition == dataList.size - 1) {
                setPadding(paddingLeft, bottomPadding, paddingRight, topPadding)
            } else {
                setPadding(paddingLeft, bottomPadding, paddingRight, bottomPadding)
            }
            setOnClickListener(SearchClickListener(this@BookingResultAdapter, suggestion, item, 0))
        }
        
    }
}
