/*
 * Shares the binding of cards that show rows in an inner RecyclerView. bind records the item,
 * listener and collapsible flag, sets the title-area background, resets the expand icon, and sets
 * header, extra row and toggle icon visibility from that flag. Subclasses implement setExpanded
 * and may override getCardType and isGroupCard, which decide the preview limit and which toggle
 * icon is used. The item count is read from whatever adapter the inner list holds, and is 0 when
 * it has none.
 */
package app.finder.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.display.ModeHolder
import app.search.config2.SearchPrefs
import search.callback.ProgressListener
import app.ui.AccessibilityDispatcher

abstract class BaseCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), CardNode {
    val cardContainer: ConstraintLayout = itemView.findViewById(R.id.card_news)
    val innerRecyclerView: RecyclerView = itemView.findViewById(R.id.recycler_news)
    val extraContainer: LinearLayout? = itemView.findViewById(R.id.ll_extra)
    val titleView: TextView = itemView.findViewById(R.id.title_text)
    val expandButton: ImageView? = itemView.findViewById(R.id.tv_expand)
    val expandIcon: ImageView = itemView.findViewById(R.id.arrow)
    val collapseIcon: ImageView = itemView.findViewById(R.id.btn_id)

    var boundItem: Any? = null
    var clickListener: ProgressListener? = null
    var isExpandedState: Boolean = false
    var isCollapsible: Boolean = false
    var groupTitle: String? = null

    init {
        expandButton?.visibility = View.GONE
        expandIcon.setOnClickListener(ExpandClickListener(this, 0))
        collapseIcon.setOnClickListener(ExpandClickListener(this, 1))
        expandIcon.contentDescription = itemView.context.getString(R.string.card_expand_description)
    }


    final override fun getItemCount(): Int = innerRecyclerView.adapter?.itemCount ?: 0

    abstract fun setExpanded(expanded: Boolean)

    /**
     * Rows shown before expanding: a collapsible group card uses the configured target result
     * limit, a non-collapsible card of type 7 shows 8, and every other case shows 3.
     */
    open fun getPreviewLimit(): Int {
        return if (isCollapsible && isGroupCard()) {
            SearchPrefs.getTargetSearchResultLimit()
        } else if (isCollapsible || getCardType() != 7) 3 else 8
    }

    open fun getCardType(): Int = -1

    open fun isGroupCard(): Boolean = this is AppGroupViewHolder

    /**
     * Group cards only record the state; the others flip the arrow by rotating it 180° about the X
     * axis when expanded and refresh its accessibility delegate.
     */
    fun updateExpandIcon(expanded: Boolean) {
        isExpandedState = expanded
        if (!isGroupCard()) {
            (if (isExpandedState) 180.0f else 0.0f).let { expandIcon.setRotationX(it) }

            expandIcon.accessibilityDelegate = AccessibilityDispatcher(this, 1)
        }
    }

    open fun onItemSelected(position: Int) {
    }

    /**
     * Starts with both icons hidden, then shows one when collapse is true: collapseIcon for group
     * cards, expandIcon for the rest.
     */
    fun updateToggleVisibility(collapse: Boolean) {
        var expandVisibility = View.GONE
        collapseIcon.setVisibility(View.GONE)
        expandIcon.setVisibility(View.GONE)

        if (isGroupCard()) {
            if (collapse) {
                val context = itemView.context
                if (ModeHolder.isSupported()) {
                    collapseIcon.setImageDrawable(context.resources.getDrawable(R.drawable.ic_card_more_arrow, null))
                } else {
                    context.resources.getDrawable(R.drawable.ic_card_more_arrow, null)
                }
                expandVisibility = View.VISIBLE
            }
            collapseIcon.setVisibility(expandVisibility)
        } else {
            expandIcon.setVisibility(if (collapse) View.VISIBLE else View.GONE)
        }
    }

    /**
     * Calls updateToggleVisibility with the inverse of collapsible, so a collapsible card hides
     * its toggle here; ExtendsGroupCardHolder sets it again after counting rows.
     */
    open fun bind(
        context: Context,
        item: Any?,
        listener: ProgressListener,
        position: Int,
        collapsible: Boolean
    ) {
        boundItem = item
        clickListener = listener
        isCollapsible = collapsible

        // 1. 绑定背景
        val backgroundDrawable = context.getDrawable(R.drawable.appfinder_title_area)
        cardContainer.background = backgroundDrawable

        // 2. 初始状态：非展开
        updateExpandIcon(false)

        // 3. 控制收起模式
        extraContainer?.visibility = if (collapsible) View.GONE else View.VISIBLE

        // 4. 头部/工具栏可见性
        val headerVisibility = if (collapsible) View.GONE else View.VISIBLE
        titleView.visibility = headerVisibility

        // 5. 收起/展开图标
        updateToggleVisibility(!collapsible)
    }



}
