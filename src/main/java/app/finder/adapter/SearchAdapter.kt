/*
 * One adapter serves two layouts chosen by type. Type 1 shows widget previews by moving each
 * entity's view into a WidgetViewGroup. Other types show action entries as title and icon rows,
 * with a MatchClickHandler on each. For type 1, submitList rejects any list holding an entity with
 * no view and applies changes through a DiffUtil pass. Other types use the base submission.
 */
package app.finder.adapter

import android.content.Context
import android.content.Intent
import android.os.Process
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import app.finder.json.MultiImageHolder
import app.fenvevik.MatchClickHandler
import app.finder.base.BaseFinderAdapter
import com.mi.appfinder.common.bean.WidgetPreviewEntity
import com.mi.appfinder.ui.globalsearch.searchPage.widget.WidgetViewGroup
import result.ActionEntry
import logging.Logger
import nlp.guide.LocalRagResult
import app.finder.base.ItemViewHolder

class SearchAdapter(context: Context, val type: Int) : BaseFinderAdapter<Any>(
    (if (type == 1) 2131624053 else 2131623979),
    context, null,
) {
    /**
     * For type 1 this is a log tag string. Otherwise it is the context, so it is cast to String
     * only on type 1 paths.
     */
    val tag: Any = if (type == 1) "SearchWidgetAdapter" else context

    override fun bindItem(baseViewHolder: ItemViewHolder?, item: Any) {
        when {
            type != 1 -> {
                val data2 = item as ActionEntry
                (baseViewHolder?.getView(R.id.title) as TextView?)?.setText(
                    if (TextUtils.isEmpty(data2.text1)) data2.text2 else data2.text1
                )
                val view = baseViewHolder?.getView(R.id.icon) as ImageView?
                if (view != null) {
                    val multiImageHolder = MultiImageHolder(view, 14, 0.toByte())
                    val intent = Intent()
                    // Only a LocalRagResult supplies a component. Other entries pass a null
                    // component and package to the icon loader.
                    val component = (data2 as? LocalRagResult)?.component
                    intent.setComponent(component)
                    multiImageHolder.startActivityAsUser(component?.packageName, intent, "", Process.myUserHandle())
                }
                baseViewHolder?.itemView?.setOnClickListener(MatchClickHandler(2, data2, this))
            }
            else -> {
                item as WidgetPreviewEntity
                val logTag = tag as String
                Logger.debug(logTag, "convert: item: $item")
                (baseViewHolder?.getView(R.id.widget_container) as WidgetViewGroup?)?.let {
                    it.entity = item
                    // The index is 1-based, and an item missing from dataList gets 0.
                    it.index = dataList.indexOf(item) + 1
                    // The widget fills the container.
                    val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    val view = item.view
                    if (view == null) {
                        Logger.warn(logTag, "convert: item.view is null")
                    } else {
                        // A View can have only one parent, so it is detached from any earlier
                        // container first. Otherwise addView throws IllegalStateException.
                        if (view.parent != null) {
                            (view.parent as ViewGroup).removeView(view)
                        }
                        it.addView(view, layoutParams)
                        Logger.debug(logTag, "convert: addView: item.view: $view")
                    }
                }
            }
        }
    }

    override fun submitList(list: List<Any>?) {
        if (this.type == 1) {
            val logTag = tag as String
            // A single entity without a view aborts the whole submission and leaves the current
            // items unchanged.
            if (list != null) {
                val iterator = list.iterator()
                while (iterator.hasNext()) {
                    if ((iterator.next() as WidgetPreviewEntity).view == null) {
                        Logger.warn(logTag, "setNewData: item.view is null")
                        return
                    }
                }
                Logger.debug(logTag, "setNewData: data: $list")
                // The diff is computed before setItems so it compares the old list with the new
                // one. Move detection is off.
                val diffCallback = DiffCallback(3, list, this)
                val diffResult = DiffUtil.calculateDiff(diffCallback, false)
                setItems(list)
                diffResult.dispatchUpdatesTo(this)
                return
            }
            // A null list is passed to the base implementation.
            super.submitList(null)
            Logger.debug(logTag, "setNewData: data is null")
            return
        }
        super.submitList(list)
    }

}
