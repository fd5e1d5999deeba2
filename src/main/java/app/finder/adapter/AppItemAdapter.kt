/*
 * Binds app result rows. Each row shows the entity's icon and title, a not-installed hint, a click
 * listener, and a badge that is visible only on the row at adapter position 0. submitList diffs
 * the incoming list against a copy of dataList using EntityDiffCallback kind 0. Rows whose title
 * or spanTitle changed are rebound through bindPayloads with ItemPayload.TITLE, and the rest go
 * through bindItem. Both bind paths end in bindBadge, so the badge's visibility is rechecked
 * against the row's current adapter position each time the row is rebound.
 */
package app.finder.adapter

import app.cache.base.ResultInstalledAppEvent
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import app.finder.base.BaseFinderAdapter
import app.finder.base.ItemViewHolder
import app.finder.json.MultiImageHolder
import app.finder.payload.ItemPayload
import app.search9.AppIconSizer
import app.ui.util.UiUtils
import app.util2.CommonUtils
import com.mi.appfinder.common.bean.AppEntity

class AppItemAdapter(
    context: Context
) : BaseFinderAdapter<Any?>(R.layout.app_finder_item_app, context, null) {
    
    /**
     * Only bindBadge reads this. With true, the badge shows on the first row and on no other row.
     */
    val badgeEnabled = true
    val badgeSize = context.resources.getDimensionPixelSize(R.dimen.app_finder_badge_size)
    /**
     * Pixel shift applied to both the icon and the badge. At 0 neither view moves, and in RTL
     * layouts the X shift is negated.
     */
    val badgeOffset = 0
    /**
     * Every bindBadge call overwrites this, so it holds the drawable of the row that was bound
     * last.
     */
    var badgeBackground: GradientDrawable? = null
    
    
    override fun bindItem(holder: ItemViewHolder?, data: Any?) {
        val entity = data as AppEntity
        // A null packageName is checked as the empty string. The result drives both the
        // not-installed hint and the click listener below.
        val isInstalled = CommonUtils.isPackageInstalled(context, entity.packageName ?: "")
        
        // 应用图标
        (holder?.getView(R.id.iv_app_icon) as ImageView?)?.apply {
            entity.loadIcon(MultiImageHolder(this, 14, 0.toByte()))
            // The icon gets the same offset and the same badgeSize square as the badge in
            // bindBadge.
            translationX = (if (UiUtils.isRtlLayout()) -badgeOffset else badgeOffset).toFloat()
            translationY = badgeOffset.toFloat()
            val layoutParams = layoutParams
            layoutParams.width = badgeSize
            layoutParams.height = badgeSize
            this.layoutParams = layoutParams
        }
        
        // 角标
        if (holder != null && holder.getView(R.id.v_badge) != null) {
            // While an update is pending, adapterPosition can be NO_POSITION (-1). In that case
            // bindBadge hides the badge.
            bindBadge(holder, holder.adapterPosition, entity.packageName ?: "")
        }
        
        // 标题
        (holder?.getView(R.id.txv_app_title) as TextView?)?.apply {
            text = entity.spanTitle ?: entity.title
        }
        
        // 未安装提示
        (holder?.getView(R.id.iv_not_installed_hint) as ImageView?)?.apply {
            visibility = if (isInstalled) View.GONE else View.VISIBLE
        }
        
        holder?.itemView?.apply {
            setOnClickListener(AppItemClickListener(this@AppItemAdapter, isInstalled, entity, holder, 2))
        }
        
    }
    
    // Payload 支持 - 用于更新标题
    override fun bindPayloads(holder: ItemViewHolder?, data: Any?, payloads: List<Any>) {
        val entity = data as AppEntity
        
        payloads.forEach { payload ->
            run {
                when (payload) {
                    ItemPayload.TITLE -> {
                        (holder?.getView(R.id.txv_app_title) as TextView?)?.apply {
                            text = entity.spanTitle ?: entity.title
                        }
                    }
                }
            }
        }
        if (holder != null) {
            // This runs whatever the payloads are. A row rebound through payloads therefore also
            // has its badge visibility rechecked against its current position. If v_badge is
            // absent, bindBadge skips it through its safe call.
            bindBadge(holder, holder.adapterPosition, entity.packageName ?: "")
        }
    }
    
    override fun submitList(list: List<Any?>?) {
        if (list == null) {
            super.submitList(null)
            return
        }
        // Old items are copied with toList before setItems replaces dataList, so the callback
        // compares the previous contents with list.
        val diffResult = DiffUtil.calculateDiff(
            EntityDiffCallback(0, dataList.toList(), list),
            false)
        setItems(list)
        // Called after setItems, so the adapter already holds list at this point. Every entity
        // in list is then reported, changed or not.
        diffResult.dispatchUpdatesTo(this)
        // 上报列表中的应用
        list.forEach { item ->
            item as AppEntity
            // Each item must be an AppEntity or the cast fails. One event with action 1 is posted
            // per item, so a list of 5 entities posts 5 events.
            ResultInstalledAppEvent().apply {
                (params as HashMap<String, Any>)["action"] = 1
            }.updateOnMainThread()
        }
    }
    
    /**
     * position only decides visibility: 0 shows the badge while badgeEnabled is true, and any
     * other value, including -1, hides it. packageName only feeds the corner radius.
     */
    fun bindBadge(holder: ItemViewHolder, position: Int, packageName: String) {
        holder.getView(R.id.v_badge)?.apply {
            translationX = (if (UiUtils.isRtlLayout()) -badgeOffset else badgeOffset).toFloat()
            translationY = badgeOffset.toFloat()
            val layoutParams = layoutParams
            layoutParams.width = badgeSize
            layoutParams.height = badgeSize
            this.layoutParams = layoutParams
            // Built on every call, so each row gets its own drawable whose corner radius comes
            // from that row's package.
            var background: GradientDrawable? = null
            if (background == null) {
                background = GradientDrawable()
                background.shape = GradientDrawable.RECTANGLE
                background.setColor(Color.TRANSPARENT)
                val context = this@AppItemAdapter.context
                background.setStroke(context.resources.getDimensionPixelSize(R.dimen.app_finder_badge_stroke_width), context.getColor(R.color.app_finder_badge_background_color))
                background.cornerRadius = AppIconSizer.getIconScale(context, badgeSize, packageName)
                badgeBackground = background
            }
            setBackground(background)
            visibility = if (badgeEnabled && position == 0) View.VISIBLE else View.GONE
        }
    }
}
