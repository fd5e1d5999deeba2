/*
 * Shows a numbered list of webpage sources followed by one footer row, for AnswersBottomSheet.
 * Items go through an AsyncListDiffer that matches rows by url and compares contents by equality.
 * Its updates reach this adapter through AdapterListUpdateCallback. footerVisible and
 * highlightedPosition are read only at bind time, so a change to either shows only once the
 * affected rows are rebound.
 */
package com.mi.ai.search.business.answers

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import com.mi.ai.search.business.answers.bean.WebpageInfo
import androidx.recyclerview.widget.DiffUtil
import app.ui.util.UiUtils

class WebpageListAdapter(val presenter: AnswersBottomSheet) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val differ: AsyncListDiffer<WebpageInfo>
    var footerVisible = false
    val footerViewType = 1
    /**
     * -1 matches no position, so no row is highlighted by default.
     */
    var highlightedPosition = -1

    init {
        val itemCallback = object : DiffUtil.ItemCallback<WebpageInfo>() {
            override fun areItemsTheSame(oldItem: WebpageInfo, newItem: WebpageInfo) = oldItem.url == newItem.url
            override fun areContentsTheSame(oldItem: WebpageInfo, newItem: WebpageInfo) = oldItem == newItem
        }
        // List listener that does no extra work on list changes
        val listener = AsyncListDiffer.ListListener<WebpageInfo> { _, _ -> }
        val updateCallback = AdapterListUpdateCallback(this)
        val config = AsyncDifferConfig.Builder(itemCallback).build()
        differ = AsyncListDiffer(updateCallback, config)
        differ.addListListener(listener)
    }

    // One extra row for the footer whenever the list is not empty
    override fun getItemCount(): Int {
        // Example: three webpages give a count of 4, with rows 0 to 2 and the footer at 3; an
        // empty list gives 0, with no footer.
        var size = differ.currentList.size
        if (size == 0) {
            size = 0
        } else {
            size++
        }
        return size
    }

    override fun getItemViewType(position: Int): Int {
        // The last position is always the footer, which relies on getItemCount adding exactly one
        // row.
        if (position == itemCount - 1) {
            return footerViewType
        }
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is WebpageViewHolder) {
            val webpageInfo = differ.currentList[position] ?: return
            val i2 = position + 1
            val str: String
            val str2 = webpageInfo.title
            // A title that is empty or the literal text null falls back to the url, and then to an
            // empty string. The prefix is one-based, so position 0 reads as 1.
            if (!TextUtils.isEmpty(str2) && "null" != str2) {
                str = str2 ?: ""
            } else {
                val url = webpageInfo.url
                str = url ?: ""
            }
            val text = "$i2. $str"
            holder.titleView.setText(text)
            val text2 = webpageInfo.name ?: ""
            holder.nameView.setText(text2)
            val icon = webpageInfo.icon
            UiUtils.loadImageWithPlaceholder(presenter.context, icon, holder.iconView)

            holder.itemView.setOnClickListener(AnswerLinkClickListener(1, presenter, webpageInfo))
            // Every other row is reset to transparent because recycled holders keep the colour
            // they last had.
            if (position == highlightedPosition) {
                holder.itemView.setBackgroundColor(Color.parseColor("#1A3482FF"))
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT)
            }

        } else if (holder is AnswerViewHolder) {
            // A height of 0 fully collapses the hidden footer, and WRAP_CONTENT wraps its content again.
            holder.itemView.setVisibility(if (footerVisible) View.VISIBLE else View.GONE)
            holder.itemView.getLayoutParams().height = if (footerVisible) ViewGroup.LayoutParams.WRAP_CONTENT else 0
            holder.itemView.setOnClickListener(ActionClickListener(presenter, 2))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // View types here match getItemViewType: the footer type gets the footer layout, and
        // anything else gets a webpage row.
        if (viewType == footerViewType) {
            val view = LayoutInflater.from(parent.getContext()).inflate(2131624209, parent, false)
            holder = AnswerViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.getContext()).inflate(2131624210, parent, false)
            holder = WebpageViewHolder(view)
        }
        return holder
    }
}
