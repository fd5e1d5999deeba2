/*
 * Binds a card of system-setting toggles and handles taps on them. bindGroup builds fullList from
 * the bean, highlighting titles that start with the keyword. It takes the first three items as
 * visibleList, syncs the lists with the real system state from CompatHelper, and creates the
 * ToggleAdapter or refreshes it. onItemClick asks ToggleSearchSection to change the setting, then
 * updates the tile, requests a permission or opens a settings screen. It then schedules
 * refreshItemState calls, which correct the tile if the real state differs.
 */
package app.finder.holder

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import app.connectivity.FailureResult
import app.connectivity.RequirePermission
import app.connectivity.Success
import app.util7.AppUtils
import app.permission2.PermissionHost
import app.search7.SettingType
import app.search7.ToggleAdapter
import app.search7.ToggleItem
import app.finder.bean.SettingGroupBean
import app.permission2.PermissionResultCallback
import permissions.PermissionManager
import search.callback.ProgressListener
import search.sections.ToggleSearchSection
import app.camera.compat.CompatHelper

class PermissionGroupHolder(itemView: View) : BaseCardViewHolder(itemView) {

    private var adapter: ToggleAdapter? = null
    /**
     * Passed to PermissionManager when the host gives no permission handler. Nothing here changes
     * it from 0.
     */
    var requestCode = 0
    /**
     * Both lists are lateinit and only bindGroup assigns them, so setExpanded must not run before
     * the first bind.
     */
    lateinit var fullList: ArrayList<ToggleItem>
    lateinit var visibleList: ArrayList<ToggleItem>

    override fun getPreviewLimit(): Int {
        throw NullPointerException()
    }

    override fun bind(
        context: Context,
        result: Any?,
        animationHandler: ProgressListener,
        holder: Int,
        isUpdate: Boolean
    ) {
        bindGroup(context, result as SettingGroupBean, animationHandler, holder, isUpdate)
    }

    /**
     * Each branch re-reads the real state into the chosen list before the adapter gets it. This
     * way, changes made outside the app since the bind show up.
     */
    override fun setExpanded(expanded: Boolean) {
        if (expanded) {
            // Sync states for all items before showing them
            syncFullList()
            adapter?.updateItems(fullList)
        } else {
            // Sync states for visible items too
            syncVisibleList()
            adapter?.updateItems(visibleList)
        }
    }

    fun onItemClick(context: Context, item: ToggleItem) {
        val toggleSearchSection = ToggleSearchSection(emptyList<String>())
        toggleSearchSection.context = context

        // The type of the returned result decides which branch below runs.
        val commandResult = toggleSearchSection.createToggleState(context, item)
        val settingType = item.toggleType

        when (commandResult) {
            is Success -> {
                // The delayed refresh compares against shownItem. It stays the original item for
                // WiFi, or when the item is not found in the adapter.
                var shownItem: ToggleItem = item
                // Optimistic UI: update state immediately
                if (settingType == SettingType.WIFI) {
                    // No optimistic toggle for WiFi
                } else {
                    // Update adapter in-place
                    val newItem = CompatHelper.getInstance(context).withStatusText(item, commandResult.newState)
                    // A null adapter maps to -1, so no tile is touched.
                    val pos = adapter?.indexOfItem(item) ?: -1
                    if (pos >= 0) {
                        adapter?.updateItemAt(pos, newItem)
                        shownItem = newItem
                    }
                }
                val refreshDelay = 3000L
                // After 3 s, refreshItemState replaces the tile only if the real state disagrees
                // with shownItem. This undoes an optimistic update that did not take effect.
                itemView.postDelayed({ this.refreshItemState(shownItem) }, refreshDelay)
            }

            is RequirePermission -> {
                when (settingType) {
                    SettingType.BLUETOOTH -> {
                        if (context is PermissionHost) {
                            val helper = context.getPermissionHandler()
                            if (helper != null) {
                                // When a rationale should be shown, the runtime request is made,
                                // and the first callback re-runs onItemClick with the same item.
                                // Otherwise the app's details page in system settings opens.
                                if (helper.shouldShowRationale("android.permission.BLUETOOTH_CONNECT")) {
                                    helper.requestPermissions(
                                        arrayOf("android.permission.BLUETOOTH_CONNECT"),
                                        PermissionResultCallback({ onItemClick(context, item) }, {})
                                    )
                                } else {
                                    val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                                    intent.data = Uri.fromParts("package", context.packageName, null)
                                    context.startActivity(intent)
                                }
                            } else {
                                // With no handler from the host, PermissionManager makes the
                                // request and re-runs the click in its callback.
                                PermissionManager.getInstance(context).requestPermissions(
                                    arrayOf("android.permission.BLUETOOTH_CONNECT"),
                                    requestCode
                                ) { onItemClick(context, item) }
                            }
                        } else {
                            val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                            intent.data = Uri.fromParts("package", context.packageName, null)
                            context.startActivity(intent)
                        }
                    }
                    SettingType.DND -> {
                        val intent = Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS")
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is
                        // not an activity.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(intent)
                        // The shared 3 s refresh below also runs for DND, so this tile is checked
                        // at both 1 s and 3 s.
                        itemView.postDelayed({ this.refreshItemState(item) }, 1000L)
                    }
                    else -> {}
                }
                // Refresh the tile with its current state
                val newState = item.isEnabled
                // Uses item.isEnabled unchanged, so the tile does not flip while the permission is
                // still missing.
                val optimisticItem = CompatHelper.getInstance(context).withStatusText(item, newState)
                val pos = adapter?.indexOfItem(item) ?: -1
                if (pos >= 0) adapter?.updateItemAt(pos, optimisticItem)
                itemView.postDelayed({ this.refreshItemState(item) }, 3000L)
            }

            is FailureResult -> {
                // A failure triggers two checks, at 0.5 s and at 3 s. Either check corrects the
                // tile if the system state changed anyway.
                itemView.postDelayed({ this.refreshItemState(item) }, 500L)
                itemView.postDelayed({ this.refreshItemState(item) }, 3000L)
            }
        }
    }

    private fun refreshItemState(item: ToggleItem) {
        val context = itemView.context ?: return
        val manager = CompatHelper.getInstance(context)
        val realState = manager.isStateEnabled(item.toggleType)
        // Only a mismatch updates the tile. For example, a disabled item whose system state reads
        // enabled is rebuilt with status text for true at its current position.
        if (item.isEnabled != realState) {
            val freshItem = manager.withStatusText(item, realState)
            val pos = adapter?.indexOfItem(item) ?: -1
            if (pos >= 0) adapter?.updateItemAt(pos, freshItem)
        }
    }

    /** Sync all fullList items with real system states */
    private fun syncFullList() {
        val context = itemView.context ?: return
        val manager = CompatHelper.getInstance(context)
        // Entries are replaced by index in the same list instance. With three or fewer items,
        // visibleList is that same instance.
        for (i in fullList.indices) {
            val item = fullList[i]
            val realState = manager.isStateEnabled(item.toggleType)
            if (item.isEnabled != realState) {
                fullList[i] = manager.withStatusText(item, realState)
            }
        }
    }

    /** Sync all visibleList items with real system states */
    private fun syncVisibleList() {
        val context = itemView.context ?: return
        val manager = CompatHelper.getInstance(context)
        for (i in visibleList.indices) {
            val item = visibleList[i]
            val realState = manager.isStateEnabled(item.toggleType)
            if (item.isEnabled != realState) {
                visibleList[i] = manager.withStatusText(item, realState)
            }
        }
    }

    fun bindGroup(
        context: Context,
        result: SettingGroupBean,
        animationHandler: ProgressListener,
        holder: Int,
        isUpdate: Boolean
    ) {
        super.bind(context, result, animationHandler, holder, isUpdate)

        val groupTitle = context.getString(R.string.request_permission)
        titleView.text = groupTitle

        val rawItems = ArrayList(result.items ?: emptyList())
        val keyword = result.keyword

        // With no keyword, the items are used as they are. Otherwise, items whose title starts
        // with the keyword, ignoring case, are rebuilt with a highlighted title. For example,
        // "blu" matches "Bluetooth".
        fullList = if (keyword.isNullOrEmpty()) {
            rawItems
        } else {
            ArrayList(rawItems.map { item ->
                if (item.title.startsWith(keyword, ignoreCase = true)) {
                    ToggleItem(
                        item.iconResId,
                        item.title,
                        item.description,
                        item.isEnabled,
                        item.toggleType,
                        AppUtils.highlightKeyword(item.title, keyword)
                    )
                } else item
            })
        }

        // The preview holds three tiles, and the toggle shows only when isUpdate is false.
        if (fullList.size > 3) {
            updateToggleVisibility(!isUpdate)
            visibleList = ArrayList(fullList.take(3))
        } else {
            updateToggleVisibility(false)
            visibleList = fullList
        }

        // Sync both lists with real system state
        syncFullList()
        // With three or fewer items, visibleList is fullList itself, so the sync above already
        // covered it.
        if (fullList.size > 3) syncVisibleList()

        // The adapter is made once per holder and given a copy of visibleList. Later binds only
        // replace its items. Both callbacks send taps to onItemClick.
        if (adapter == null) {
            adapter = ToggleAdapter(context, ArrayList(visibleList),
                { item: ToggleItem, _: Int -> onItemClick(context, item) },
                { item: ToggleItem, _: Int -> onItemClick(context, item) }
            )
            innerRecyclerView.adapter = adapter
        } else {
            adapter?.updateItems(visibleList)
        }
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
