/*
 * Binds the list of referenced webpages under an answer in three layouts: a numbered single row, a
 * list row with an optional description, and a footer with the number of pages beyond the
 * configured count. Row numbers come from each item's position in webpages, not from the adapter
 * position, so webpages has to hold the same items as the adapter data. Row taps go to
 * ReferWebClickListener with the layout kind, and footer taps go to AnswerActionListener with code
 * 5.
 */
package com.mi.ai.search.business.answers

import app.finder.base.ItemViewHolder
import adapter.BaseMultiItemAdapter
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mi.ai.search.business.answers.bean.WebpageInfo
import app.registry.AiAnswerConfig
import app.registry.ServiceRegistry
import config.AnswerConfig
import app.ui.util.UiUtils

class WebpageAdapter(@JvmField val activity: AlteFenPreferenceActivity) :
    BaseMultiItemAdapter<WebpageInfo>(activity) {
    // item_type 0 = single, 1 = footer, 2 = list
    @JvmField
    var webpages: MutableList<WebpageInfo> = ArrayList<WebpageInfo>()
    /**
     * Looked up once, when the adapter is created.
     */
    val config = ServiceRegistry.getService() as AiAnswerConfig?

    init {
        addItemType(0, R.layout.layout_answers_preference_item_single)
        addItemType(1, R.layout.layout_answers_preference_item_footer)
        addItemType(2, R.layout.layout_answers_preference_item)
    }

    override fun convert(helper: ItemViewHolder, item: WebpageInfo?) {
        val context = activity
        // A 1-based position; an item not found in webpages gets 0.
        val idx: Int = webpages.indexOf(item) + 1
        when (helper.itemViewType) {
            0 -> {
                val itemView = helper.itemView
                helper.itemView.findViewById<TextView?>(R.id.preference_title)
                    .setText(
                        (idx.toString() + ". " + getDisplayTitle(item))
                    )
                helper.itemView.findViewById<TextView?>(R.id.preference_source_title)
                    .setText(item?.name)
                val icon = itemView.findViewById<ImageView>(R.id.preference_source_icon)
                UiUtils.loadImageWithDefault(context, item?.icon ?: "", icon)
                helper.itemView.setOnClickListener(ReferWebClickListener(this, item, 0))
            }
            1 -> {
                // Falls back to 3 when the config or its settings are missing.
                val countExtra: Int = (config as AnswerConfig?)?.getSettings()?.count ?: 3
                helper.itemView.findViewById<TextView?>(R.id.total_count_desc)
                    .setText((webpages.size - countExtra).toString())
                helper.itemView.setOnClickListener(AnswerActionListener(this, 5))
            }
            2 -> {
                val pos = helper.itemView.findViewById<TextView?>(R.id.preference_list_pos)
                pos.setText(idx.toString())
                var t = helper.itemView.findViewById<TextView?>(R.id.preference_title)
                t.setText(getDisplayTitle(item))
                var c = helper.itemView.findViewById<TextView?>(R.id.preference_content)
                // A null or empty description hides the text view.
                if (TextUtils.isEmpty(item?.description)) {
                    c.setVisibility(View.GONE)
                } else {
                    c.setText(item?.description)
                    // Made visible again because a recycled row may have been hidden before.
                    c.setVisibility(View.VISIBLE)
                }
                helper.itemView.findViewById<TextView?>(R.id.preference_source_title)
                    .setText(item?.name)

                val icon = helper.itemView.findViewById<ImageView?>(R.id.preference_source_icon)
                // The source icon is a 16 dp square.
                val iconSize = UiUtils.dpToPx(16)
                UiUtils.loadImageSized(context, item?.icon.orEmpty(), icon, iconSize, iconSize)

                helper.itemView.setOnClickListener(ReferWebClickListener(this, item, 1))
            }
        }
    }

    companion object {
        @JvmStatic
        fun getDisplayTitle(item: WebpageInfo?): String {
            val title: String? = item?.title
            // A literal "null" title counts as missing, the same as an empty one.
            if (!TextUtils.isEmpty(title) && "null" != title) {
                return title ?: ""
            }
            // Falls back to the URL, and then to an empty string.
            return item?.url ?: ""
        }
    }
}
