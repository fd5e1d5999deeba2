/*
 * Shows an AppCardData's contents in a nested RecyclerView through one FinderAdapter, which is
 * created on the first bind and reused after that. Each bind rebuilds the collapsed preview in
 * expandedItems, decides whether the toggle is visible, submits either the preview or the full
 * list, and reports exposure for what it submitted. setExpanded later switches between the full
 * contents and that preview, so bind has to run first. appMode sets the card type, the adapter's
 * showAction flag and which exposure event is sent.
 */
package app.finder.holder

import app.cache.base.ResultInstalledAppEvent
import android.content.Context
import android.view.View
import app.cache.base.ResultMoreAppEvent
import app.finder.adapter.FinderAdapter
import com.mi.appfinder.common.bean.AppEntity
import com.mi.appfinder.common.bean.FinderEntity
import app.finder.bean.AppCardData
import search.AppInfo
import search.callback.ProgressListener

class AppGroupViewHolder(
    itemView: View,
    val appMode: Boolean
) : BaseCardViewHolder(itemView) {

    var adapter: FinderAdapter? = null
    /**
     * Collapsed preview of at most getPreviewLimit() entries. It is cleared and refilled on every bind,
     * and setExpanded(false) submits it again.
     */
    val expandedItems = arrayListOf<FinderEntity>()

    override fun getCardType(): Int {
        // The card type follows appMode: 2 when it is true, 3 otherwise.
        return if (appMode) 2 else 3
    }

    override fun setExpanded(expanded: Boolean) {
        if (expanded) {
            (boundItem as? AppCardData)?.let {
                adapter?.submitList(it.contents)
            }
        } else {
            adapter?.submitList(expandedItems)
        }
    }

    override fun bind(
        context: Context,
        item: Any?,
        progressListener: ProgressListener,
        index: Int,
        expanded: Boolean
    ) {
        val groupData = item as AppCardData

        super.bind(context, groupData, progressListener, index, expanded)

        // A recycled holder keeps its adapter, and the RecyclerView is not reattached; later binds
        // only refresh the adapter's expanded and showAction flags.
        if (adapter == null) {
            adapter = FinderAdapter(context, false, expanded, appMode, "")
            innerRecyclerView.apply {
                isNestedScrollingEnabled = false
                // Inside apply the receiver is the RecyclerView, so the holder's adapter must be
                // qualified with this@AppGroupViewHolder.
                adapter = this@AppGroupViewHolder.adapter
            }
        } else {
            adapter?.expanded = expanded
            adapter?.showAction = appMode
        }

        val title = groupData.title
        titleView.text = title

        val items = (boundItem as? AppCardData)?.contents
        items?.let {
            expandedItems.clear()
            // Example: if getPreviewLimit() returned 3, five contents put the first 3 into the
            // preview and show the toggle while collapsed, and three or fewer leave the preview
            // empty.
            if (it.size > getPreviewLimit()) {
                updateToggleVisibility(!expanded)
                for (i in 0 until getPreviewLimit()) {
                    expandedItems.add(it[i])
                }
            } else {
                updateToggleVisibility(false)
            }
            // An empty preview means the list fit within getPreviewLimit(), so the full list is
            // submitted and reported instead.
            if (expandedItems.size > 0) {
                adapter?.submitList(expandedItems)
                reportAppExposure(expandedItems)
            } else {
                adapter?.submitList(it)
                reportAppExposure(it)
            }
        }
    }


    /**
     * In appMode, every AppEntity in the list sends one ResultInstalledAppEvent with action 1,
     * with no de-duplication. Otherwise each AppInfo sends a ResultMoreAppEvent whose type is 1
     * for ads and 2 for the rest.
     */
    fun reportAppExposure(list: List<FinderEntity>?) {
        if (appMode) {
            list?.forEach { value ->
                if (value is AppEntity) {
                    // params is cast to a mutable HashMap so the action can be set before the
                    // event is posted on the main thread.
                    ResultInstalledAppEvent().apply {
                        (params as HashMap<String, Any>)["action"] = 1
                    }.updateOnMainThread()
                }
            }
        } else {
            list?.forEach { value ->
                if (value is AppInfo) {
                    val entity = value
                    val moreApps = ResultMoreAppEvent.moreApps

                    // Each package is reported only once
                    if (!moreApps.contains(entity.packageName)) {
                        ResultMoreAppEvent().apply {
                            (params as HashMap<String, Any>)["type"] = if (entity.isAd) 1 else 2
                            (params as HashMap<String, Any>)["action"] = 1
                        }.updateOnMainThread()
                        // The package is recorded after sending. moreApps is reached through the
                        // ResultMoreAppEvent class, so the check spans every holder and every
                        // later bind.
                        moreApps.add(entity.packageName)
                    }
                }
            }
        }
    }
}
