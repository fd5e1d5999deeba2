/*
 * Holds the suggestion entries that AppViewHolder shows and keeps them in step with
 * PreInstallIconManager. submitList may overlay pre-install placeholder entries on their 1-based
 * slots and diffs the result against the previous entries. It then stores the result, rebuilds the
 * manager's set of occupied slots, and only after that dispatches the changes. Binding sends ad
 * entries to impression tracking and gives other entries a click listener, and the companion logs
 * clicks as rows of five.
 */
package app.feed

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.ads2.NativeFinderEntity
import app.cache.base.BAppSugClickEvent
import app.cache.base.PreloadAdShowEvent
import app.finder.adapter.CardClickListener
import app.finder.adapter.SearchDiffCallback
import app.finder2.FilterPredicate
import app.finder.json.PropertyValueBuffer
import app.predownload.PreInstallIconManager
import app.predownload.SpreConfig
import app.search.config2.SearchPrefs
import com.mi.appfinder.ui.globalsearch.aipredict.CarouselEngine
import com.mi.appfinder.ui.globalsearch.aipredict.StackAiEnginService
import app.tracking.SuggestionLoader

internal class SuggestAdapter(
    val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * AppViewHolder.bindEntity reads this by position; null items are skipped when bound.
     */
    val entries = ArrayList<com.mi.appfinder.common.bean.FinderEntity?>()

    init {
        StackAiEnginService.hasPredictApps
    }

    val predictions = CarouselEngine.getPredictedApps()
    /**
     * Also used as the Glide corner radius, in pixels, for pre-install icons.
     */
    val iconPadding: Int = context.resources.getDimensionPixelSize(2131165273)

    /** iconPadding, under the name the icon loader reads it by. */
    val cornerRadius: Int
        get() = iconPadding

    init {
        context.resources.getDimensionPixelSize(2131165276)
    }

    fun submitList(list: List<com.mi.appfinder.common.bean.FinderEntity?>?) {
        val oldList = ArrayList(entries)
        // A null list throws; the copy keeps oldList intact for the diff.
        val newList = ArrayList(list!!)
        val config = PreInstallIconManager.getInstance()
        val shownKeys = config.shownKeys
        // Spare icons exist only when needsRefresh is set, both preferences allow it, and some
        // slots were shown.
        val spareIcons = if (
            config.needsRefresh &&
                SearchPrefs.isSpreDownloadScSwitchOn() &&
                SearchPrefs.getSpreDownloadAdLoad() != 0 &&
                !shownKeys.isEmpty()
        ) {
            // Keeps icons whose slot was shown and whose package is empty or not installed.
            config.iconItems.filter { shownKeys.contains(it.position) && (it.pkg.isEmpty() || !PreInstallIconManager.isAppInstalled(it.pkg)) }
        } else {
            emptyList()
        }

        var hasSlotMatch = false
        if (spareIcons.isNotEmpty()) {
            // Looks for an entry whose own pre-install icon sits exactly on its slot: an icon at
            // position 3 matches the entry at index 2.
            for (index in newList.indices) {
                val candidate = newList[index]
                if (candidate == null) {
                    continue
                }
                val iconPkg = candidate.packageName
                if (iconPkg == null || !config.isIconAvailable(iconPkg)) {
                    continue
                }
                val iconInfo = config.findIconByKey(candidate.packageName)
                if (iconInfo != null && iconInfo.position - 1 == index) {
                    hasSlotMatch = true
                    break
                }
            }

            // Spare icons replace the entries at their 1-based slot positions.
            if (hasSlotMatch || config.pendingKeys.isEmpty()) {
                // Position 4 becomes index 3 with key "__preinstall_icon_pos_4"; positions outside
                // the list, such as 0, are skipped.
                for (icon in spareIcons) {
                    val pos = icon.position - 1
                    if (pos in newList.indices) {
                        val key = "__preinstall_icon_pos_${icon.position}"
                        newList[pos] = com.mi.appfinder.common.bean.AppEntity(-1, key, icon.name, "", 1, 0, null)
                    }
                }
            }
        }

        // The diff runs on the snapshots taken before entries changes, without move detection.
        val diffResult = DiffUtil.calculateDiff(
            SearchDiffCallback(11, newList, oldList),
            false
        )

        entries.clear()
        entries.addAll(newList)
        SpreConfig.hasMatchingEntry = entries.stream().anyMatch(FilterPredicate(this, 4))

        val appConfig = PreInstallIconManager.getInstance()
        val availablePositions = HashSet<Int>()
        var hasPreDownload = false

        // Collects the 1-based slots now held by pre-install content. A placeholder key gives its
        // parsed number, and a real entry at index i counts as slot i+1 only when the icon at that
        // slot has the same package.
        for (index in entries.indices) {
            val app = entries[index] ?: continue
            val pkg = app.packageName
            if (pkg != null && pkg.startsWith("__preinstall_icon_pos_")) {
                try {
                    val pos = pkg.replace("__preinstall_icon_pos_", "").toInt()
                    availablePositions.add(pos)
                    hasPreDownload = true
                } catch (ignored: NumberFormatException) {
                }
            } else {
                val availablePkg = app.packageName
                if (availablePkg != null && appConfig.isIconAvailable(availablePkg)) {
                    val info = appConfig.findIconByPosition(index + 1)
                    if (info != null && app.packageName == info.pkg) {
                        availablePositions.add(index + 1)
                        hasPreDownload = true
                    }
                }
            }
        }

        // The shared set keeps the installed icons' package names (their clicks and binds look
        // them up) and gets the slots anew, in place.
        val availableKeys = appConfig.availableKeys
        availableKeys.removeAll { it is Int }
        availableKeys.addAll(availablePositions)
        // hasLoaded is true only if at least one slot was found.
        appConfig.hasLoaded = hasPreDownload
        // Changes are dispatched last, after entries and the shared slot set are updated, so rows
        // rebound afterwards read the new state.
        diffResult.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int = entries.size

    /**
     * Ids equal positions, so an id names a slot, not an entry.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as AppViewHolder
        val entry = if (entries.size == 0) {
            null
        } else {
            entries[position]
        }
        if (entry == null) {
            return
        }

        // An ad row binds, then reports a preload show once per entity by clearing isTracked. It
        // then hands a buffer holding the adapter, position, entry and holder to impression
        // tracking.
        if (entry.isAd && entry is NativeFinderEntity) {
            val nativeEntity = entry
            vh.bindEntity(position)
            if (nativeEntity.isPreload && nativeEntity.isTracked) {
                val source = PreloadAdShowEvent.sourceId
                com.bumptech.glide.d_2.reportPreloadAdShow("icon")
                nativeEntity.isTracked = false
            }
            val impressionCallback = PropertyValueBuffer()
            impressionCallback.adapter = this
            impressionCallback.position = position
            impressionCallback.entity = entry
            impressionCallback.holder = vh
            nativeEntity.trackImpressions(vh.itemView, impressionCallback)
            vh.itemView.tag = 101
        } else {
            // A non-ad entry is the finder's AppEntity or the library's BranchFinderEntity.
            val appEntity = entry
            vh.bindEntity(position)
            // Non-ad rows get a CardClickListener carrying this adapter, the holder, the entry and
            // its position.
            vh.itemView.setOnClickListener(CardClickListener(this, vh, entry, appEntity, position, 3))
        }
    }

    /**
     * A single row layout serves every view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(2131624004, parent, false)
        return AppViewHolder(this, view)
    }

    companion object {
        @JvmStatic
        fun logSuggestionClick(position: Int, packageName: String, isAd: Boolean) {
            val sessionId = BAppSugClickEvent.sessionUuid
            val clickType = if (isAd) 2 else 1
            val row = (position / 5 + 1).toString()
            val clickPos = position % 5 + 1
            val event = BAppSugClickEvent("b_app_sug_click")
            event.params["type"] = clickType
            event.putParam("row", row)
            event.params["miai_output"] = StackAiEnginService.hasPredictApps
            event.putParam("click_position", clickPos.toString())
            event.putParam("app", packageName)
            SuggestionLoader.updateOnMainThread(event, false, false, 3)
        }
    }
}
