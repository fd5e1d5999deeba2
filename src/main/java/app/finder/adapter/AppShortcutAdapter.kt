/*
 * Binds an app row that has its own header area plus up to four shortcut slots. bindItem fills the
 * header through bindSingleItem, then copies titles, icons and click listeners from the shortcuts
 * list into child views 2 to 5 of the item view. shortcuts must be assigned before any row is
 * bound, because bindItem dereferences it with !!. submitList diffs with EntityDiffCallback kind
 * 1, and bindPayloads only refreshes the header title.
 */
package app.finder.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import app.finder.base.BaseFinderAdapter
import app.finder.base.ItemViewHolder
import app.finder.json.MultiImageHolder
import app.finder.payload.ItemPayload
import app.imagesearch.TouchDispatcher
import app.search9.AppIconSizer
import com.mi.appfinder.common.bean.AppEntity
import com.mi.appfinder.common.bean.ShortcutEntity

class AppShortcutAdapter(
    layoutId: Int,
    context: Context,
    data: List<*>?
) : BaseFinderAdapter<Any?>(layoutId, context, data) {
    
    /**
     * One list shared by every row, so each bound row shows the same shortcuts. Each element is
     * read as a ShortcutEntity.
     */
    var shortcuts: List<*>? = null
    
    override fun bindItem(holder: ItemViewHolder?, data: Any?) {
        val entity = data as AppEntity? ?: return
        
        if (holder != null) {
            (holder.getView(R.id.rl_item_card_custom_container) as ViewGroup?)?.let { cont ->
                // 先绑定父项
                bindSingleItem(holder, entity, cont)
            }
        }
        
        // 绑定条目中的快捷方式子项，最多 4 个
        val holderView = holder?.itemView as ViewGroup
        // forEachIndexed is inline, so the return at index 4 leaves bindItem itself. With 6
        // shortcuts, only indices 0 to 3 are bound. A null holder fails the ViewGroup cast just
        // above.
        shortcuts!!.forEachIndexed { index, item ->
            val shortcut = item as ShortcutEntity
            if (index >= 4) return
            // Slots start at child 2, so index 0 goes to child 2 and index 3 to child 5. Children
            // 0 and 1 are not touched here. Children past the last shortcut keep whatever
            // visibility they already had.
            val i = index + 2
            val childView = holderView.getChildAt(i)
            childView.visibility = View.VISIBLE
            val icon = childView.findViewById<ImageView>(R.id.iv_template_icon)
            val txvTitle = childView.findViewById<TextView>(R.id.txv_template_title)
            txvTitle.text = shortcut.title
            shortcut.loadIcon(MultiImageHolder(icon, 0))
            childView.setOnClickListener(
                CardClickListener(shortcut, childView, entity, this, index, 1)
            )
        }
    }
    
    private fun bindSingleItem(holder: ItemViewHolder, entity: AppEntity, childView: ViewGroup) {
        val icon = childView.findViewById<ImageView>(R.id.iv_app_icon)
        val txvTitle = childView.findViewById<TextView>(R.id.txv_app_title)
        val title = entity.spanTitle ?: entity.title
        txvTitle.text = title
        // Both layoutParams casts in this method need childView to have margin params. The cast at
        // the end needs LinearLayout.LayoutParams, so the container must sit inside a
        // LinearLayout.
        txvTitle.layoutParams = (txvTitle.layoutParams as ViewGroup.MarginLayoutParams).apply {
            bottomMargin = 0
        }
        val packageName = entity.packageName
        // The badge is always made visible here and gets a new drawable on every bind. A null
        // packageName gives the corner radius for the empty string.
        holder.getView(R.id.v_badge)?.let { badge ->
            badge.visibility = View.VISIBLE
            
            val badgeSize = badge.context.resources.getDimensionPixelSize(R.dimen.app_finder_badge_size)
            val drawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(Color.TRANSPARENT)
                setStroke(badge.context.resources.getDimensionPixelSize(
                    R.dimen.app_finder_badge_stroke_width),
                    badge.context.getColor(R.color.app_finder_badge_background_color))
                cornerRadius = AppIconSizer.getIconScale(
                    badge.context,
                    badgeSize,
                    packageName ?: "")
            }
            badge.background = drawable
        }
        
        childView.setOnTouchListener(TouchDispatcher(childView, 2))
        
        entity.loadIcon(MultiImageHolder(icon, 0))
        
        // 设置点击处理
        childView.setOnClickListener(SearchClickListener(entity, childView, this, 1))
        
        childView.layoutParams = (childView.layoutParams as LinearLayout.LayoutParams).apply {
            gravity = Gravity.TOP
        }
    }
    
    // Payload 支持 - 用于更新标题
    override fun bindPayloads(holder: ItemViewHolder?, data: Any?, payloads: List<Any>) {
        // Only the header title is updated. Shortcut slots and the badge stay as the last full
        // bind left them.
        val entity = data as AppEntity
        
        payloads.forEach { payload ->
            when (payload) {
                ItemPayload.TITLE -> {
                    (holder?.getView(R.id.txv_app_title) as TextView?)?.apply {
                        text = entity.spanTitle ?: entity.title
                    }
                }
            }
        }
    }
    
    override fun submitList(list: List<Any?>?) {
        if (list == null) {
            super.submitList(null)
            return
        }
        // Kind 1 compares title only, so a change in spanTitle alone produces no TITLE payload.
        // The old items are copied before setItems.
        val diffResult = DiffUtil.calculateDiff(
            EntityDiffCallback(1, dataList.toList(), list),
            false)
        setItems(list)
        diffResult.dispatchUpdatesTo(this)
    }
}
