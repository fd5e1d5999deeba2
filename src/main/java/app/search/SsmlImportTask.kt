/*
 * Runs one of many unrelated jobs, chosen by the integer kind, on a target and an argument that
 * arrive untyped and are cast inside each branch. Kinds 3, 6, 7, 8 and 9 feed finder containers,
 * AI results or best-match sections into a search result page's adapter. The other kinds call a
 * content provider, reset touch state, finish a permission request, rewrite stored templates,
 * start a contacts update, import cached links as shortcuts, connect a media browser or store a
 * class score. State outside the task is shared through the page, its preloader and
 * selectedToggle, SearchTracerBase.exposedCards, SearchScoreManager.classScores and the database
 * boxes. Logging compares the configured level's ordinal with a threshold: 1 or more for errors, 2
 * for warnings, 3 for debug output.
 */
package app.search

import adapter.ContainerCallback
import app.finder.adapter.SearchCard
import android.content.ComponentName
import android.content.Context
import android.net.Uri
import android.support.v4.media.MediaBrowserCompat
import app.settings.AutoSuggestCache
import timing.TimedFuture
import android.os.Bundle
import android.text.TextUtils
import model.AppFinderContainer
import result.ActionEntry
import com.bumptech.glide.Glide
import com.mi.appfinder.common.bean.FinderContainer
import com.mi.appfinder.common.bean.FinderEntity
import com.mi.appfinder.common.bean.ShortcutEntity
import com.mi.appfinder.common.bean.WidgetPreviewEntity
import com.mi.appfinder.ui.globalsearch.airag.bean.AiRagResult
import com.mi.appfinder.ui.globalsearch.airag.bean.Status
import com.mi.appfinder.ui.globalsearch.searchPage.DirectedBranchSearchResultPage
import com.mi.appfinder.ui.globalsearch.searchPage.SearchResultPage
import com.mi.appfinder.ui.globalsearch.searchPage.bean.ShortcutsGroupBean
import entities.CardEntity
import helpers.CardTracer
import app.finder.holder.AiRagViewHolder
import app.glide.GlideImageCallback
import app.finder2.ImageSizeCallback
import app.image.ImageTarget
import io.branch.search.sesame_lite.internal.SearchMoreTemplate
import logging.Logger
import com.mi.appfinder.searchable.bean.TikTokEntity
import app.finder.suggest.MediaSource
import app.capability.NlpManager
import app.capability.ResultListener
import app.search.config2.SearchPrefs
import app.search.score.SearchScoreManager
import search.sections.SearchSection
import search.sections.SearchType
import search.sections.ToggleSearchSection
import app.search5.ContactsObserver
import app.search5.SsmlImporter
import app.search5.InitCoroutine
import app.search5.formatTimestamp
import kotlinx.coroutines.launch
import app.search5.SearchConfigHolder
import app.search5.ShortcutEntitySchema
import app.finder.dispatch.SearchSource
import app.finder.bean.ContainerGroupBean
import app.search7.SearchSession
import app.search7.ToggleItem
import app.search7.SettingType
import app.overlay.OverlayState
import app.overlay.TouchHandler
import app.cache.base.SearchTracerBase
import app.util3.CommonUtils
import java.util.stream.Collectors
import android.content.Intent
import android.os.UserManager
import org.json.JSONArray
import app.search3.FuzzyUtils
import app.search3.ShortcutTypes
import io.branch.search.sesame_lite.internal.SearchAlias
import io.branch.search.sesame_lite.internal.ShortcutEntity as SesameShortcutEntity
import app.search5.CachedLinkSchema
import app.search5.asciiHash

/**
 * Carries one deferred job for run(). Nothing checks target or argument before the casts in run(),
 * so passing a kind with the wrong object types fails with ClassCastException when that branch
 * runs.
 */
class SsmlImportTask(
    val kind: Int,
    val target: Any?,
    val argument: Any?
) : Runnable {

    /**
     * Each call runs exactly one branch. No branch in this method changes thread, so any UI work
     * runs on whichever thread executes the task.
     */
    override fun run() {
        when (kind) {
            // Fills a directed result page. A container is used only when its container type
            // matches the page's viewType, so a page of one category ignores every other category.
            // For example, a type 21 container on a page with viewType 2 becomes an app card, and
            // the same container on a page with viewType 9 is skipped.
            3 -> {
                @Suppress("UNCHECKED_CAST")
                val finderContainer = argument as ArrayList<FinderContainer>
                val page = target as DirectedBranchSearchResultPage
                // Set by the file and message branches, which add cards but do not show the result
                // view themselves. It is applied once, after the loop.
                var refresh = false
                if (finderContainer.isEmpty()) {
                    // An empty list only shows the empty view and adds no card.
                    page.showEmptyView()
                } else {
                    for (container in finderContainer) {
                        val type = container.mContainerType
                        when {
                            // The card is added even when the container has no elements, after the
                            // empty view has been shown.
                            type == 21 && page.viewType == 2 -> {
                                if (container.mElements == null || container.mElements!!.isEmpty()) {
                                    page.showEmptyView()
                                } else {
                                    page.showResultView()
                                    page.hideLoadingView()
                                }
                                page.adapter.addAppCard(container)
                            }
                            type == 22 && page.viewType == 15 -> {}
                            type == 30 && page.viewType == 33 -> {
                                if (container.mElements == null || container.mElements!!.isEmpty()) {
                                    page.showEmptyView()
                                } else {
                                    page.showResultView()
                                    page.hideLoadingView()
                                }
                                page.adapter.addSettingsCard(container)
                            }
                            // Only this branch clears the adapter's items first, so a new
                            // online-app result replaces the earlier list instead of adding to it.
                            type == 24 && page.viewType == 3 -> {
                                page.adapter.items.clear()
                                if (container.mElements == null || container.mElements!!.isEmpty()) {
                                    page.showEmptyView()
                                } else {
                                    page.showResultView()
                                    page.hideLoadingView()
                                }
                                page.adapter.addOnlineAppCard(container)
                            }
                            type == 28 && page.viewType == 9 -> {
                                // Type 28 containers must be AppFinderContainer instances. Only
                                // the one whose component package equals this literal gets a card,
                                // titled with a string resource. Other type 28 containers are
                                // ignored on this page.
                                val appContainer = container as AppFinderContainer
                                if ("com.mi.android.globalFileexplorer" == appContainer.component.getPackageName()) {
                                    page.adapter.addSearchableCard(ContainerGroupBean(41, appContainer), SearchSource.FILE, 9, page.context.resources.getString(2131952245))
                                    // The searchable card is added before the emptiness check. A
                                    // non-empty result only sets refresh.
                                    if (container.mElements == null || container.mElements!!.isEmpty()) {
                                        page.showEmptyView()
                                    } else {
                                        refresh = true
                                    }
                                }
                            }
                            // The message card sets refresh even when it holds no elements.
                            type == 29 && page.viewType == 28 -> {
                                page.adapter.addSmsCard(container)
                                refresh = true
                            }
                        }
                    }
                    // Runs after all containers. If an earlier container showed the empty view,
                    // this call shows the result view instead, because it comes last.
                    if (refresh) {
                        page.showResultView()
                    }
                }
            }
            // Drives the AI card with card type -1 and tag "AI_RAG". Start inserts it, NotFound
            // removes it, and any other status binds the result into the holder at adapter
            // position 0, but only if that holder is an AiRagViewHolder.
            6 -> {
                val adapter = (target as SearchResultPage).resultAdapter
                val aiRagResult = argument as AiRagResult
                val recyclerView = target.recyclerView
                if (aiRagResult.status == Status.Start) {
                    // The pool is cleared before the card is inserted. Afterwards, view type -1 is
                    // limited to one pooled holder.
                    recyclerView.recycledViewPool.clear()
                    adapter.upsertCard(SearchCard.of(aiRagResult, -1, "AI_RAG"))
                    adapter.sortAndRefresh()
                    recyclerView.recycledViewPool.setMaxRecycledViews(-1, 1)
                } else if (aiRagResult.status == Status.NotFound) {
                    adapter.removeCardByType(-1)
                } else {
                    (recyclerView.findViewHolderForAdapterPosition(0) as? AiRagViewHolder)?.bindResult(aiRagResult)
                }
            }
            // Walks the containers in list order. The container type chooses the card that is
            // added, and most branches log an exposure with a category name and the page's current
            // query.
            7 -> {
                val searchResultPage = target as SearchResultPage
                @Suppress("UNCHECKED_CAST")
                val list = argument as ArrayList<FinderContainer>
                var i = 0
                var type: Int
                while (i < list.size) {
                    val container = list[i]
                    type = container.mContainerType
                    if (type == 21) {
                        searchResultPage.resultAdapter.addAppCard(container)
                        // After the app card is added, the adapter items are filtered through
                        // ContainerCallback(0). A null or empty item list gives null.
                        val filteredCardList = searchResultPage.resultAdapter.items
                        val items = if (filteredCardList == null || filteredCardList.isEmpty()) {
                            null
                        } else {
                            filteredCardList.stream().filter(ContainerCallback(0)).collect(Collectors.toList())
                        }
                        // The first app is preloaded unless the first filtered card holds a
                        // LOCAL_APP SearchSection. In that case kind 8 handles preloading from the
                        // section's selection. The first filtered item must be a SearchCard, or
                        // the cast throws.
                        if (items == null || items.isEmpty() ||
                            (items[0] as SearchCard).data !is SearchSection ||
                            ((items[0] as SearchCard).data as SearchSection).getType() != SearchType.LOCAL_APP
                        ) {
                            if (container.mElements != null && container.mElements!!.isNotEmpty()) {
                                searchResultPage.preloader.firstEntity = container.mElements[0]
                                searchResultPage.preloader.preload(searchResultPage.preloader.firstEntity)
                            }
                        }
                        CardTracer.logCardExposure("local_app", container, searchResultPage.currentQuery)
                    } else if (type == 22) {
                        val adapter2 = searchResultPage.resultAdapter
                        // Keeps only ShortcutEntity elements and groups them under a title from a
                        // string resource. The group is upserted as card type 15 with tag
                        // "SHORTCUT", and the adapter is then sorted and refreshed.
                        val shortcuts = container.mElements.filterIsInstanceTo(ArrayList<ShortcutEntity>())
                        val title = adapter2.context.resources.getString(2131952558)
                        val shortcutsGroupBean = ShortcutsGroupBean(title, shortcuts)
                        adapter2.upsertCard(SearchCard.of(shortcutsGroupBean, 15, "SHORTCUT"))
                        adapter2.sortAndRefresh()
                        CardTracer.logCardExposure("shortcuts", container, searchResultPage.currentQuery)
                    } else if (type == 30) {
                        searchResultPage.resultAdapter.addSettingsCard(container)
                        CardTracer.logCardExposure("settings", container, searchResultPage.currentQuery)
                    } else if (type == 24) {
                        searchResultPage.resultAdapter.addOnlineAppCard(container)
                        CardTracer.logCardExposure("more_app", container, searchResultPage.currentQuery)
                    } else if (type == 38) {
                        // The exposure name is the widgetId of the first WidgetPreviewEntity. For
                        // example, elements [other, preview(widgetId="w1")] log "w1". If that
                        // first preview has a null widgetId, the name stays "service_card",
                        // because the loop stops at the first preview.
                        searchResultPage.appendWidgets(container)
                        var cardType = "service_card"
                        if (container.mElements != null && container.mElements.isNotEmpty()) {
                            for (element in container.mElements) {
                                if (element is WidgetPreviewEntity) {
                                    cardType = if (element.widgetId != null) element.widgetId!! else cardType
                                    break
                                }
                            }
                        }
                        CardTracer.logCardExposure(cardType, container, searchResultPage.currentQuery)
                    } else if (type == 28) {
                        // Falls back to a plain entry (41) when there are no elements, when the
                        // first element is not an ActionEntry, or when its cardImage is empty. A
                        // TikTokEntity gets entry 43 and no image is loaded for it.
                        if (container.mElements == null || container.mElements.isEmpty() ||
                            container.mElements[0] !is ActionEntry || TextUtils.isEmpty((container.mElements[0] as ActionEntry).cardImage)
                        ) {
                            searchResultPage.addAppEntry(container, 41, false)
                        } else {
                            val cardCategory = container.mElements[0] as ActionEntry
                            if (cardCategory is TikTokEntity) {
                                searchResultPage.addAppEntry(container, 43, false)
                            } else {
                                // The key is the full component string, not only the package name.
                                // searchCacheMap uses it to hold one image target per component.
                                val pkgName = (container as AppFinderContainer).component.toString()
                                val imageTargets = searchResultPage.searchCacheMap
                                // A target left over from an earlier query for the same component
                                // has its request cleared and is dropped before a new load starts,
                                // so two loads for one key are never registered together.
                                val previousTarget = imageTargets.get(pkgName) as ImageTarget?
                                if (previousTarget != null) {
                                    previousTarget.request?.clear()
                                    imageTargets.remove(pkgName)
                                }
                                // ImageSizeCallback wraps the GlideImageCallback and is the target
                                // Glide loads the bitmap into. This branch never calls addAppEntry
                                // itself.
                                val loadCallback = GlideImageCallback(searchResultPage, pkgName, container, 3)
                                var sizeCallback: ImageSizeCallback?
                                try {
                                    val request = Glide.with(searchResultPage.context).asBitmap().load(cardCategory.cardImage)
                                    sizeCallback = ImageSizeCallback(loadCallback)
                                    request.into(sizeCallback)
                                } catch (e: Exception) {
                                    sizeCallback = null
                                }
                                if (sizeCallback != null) {
                                    imageTargets.put(pkgName, sizeCallback)
                                }
                            }
                        }

                        // Runs for every type 28 container, whether or not an image was loaded.
                        // Each of four package literals reports its own request code, and any
                        // other package reports nothing. The cast needs an AppFinderContainer here
                        // as well.
                        val packageName = (container as AppFinderContainer).component.getPackageName()
                        if ("com.miui.videoplayer" == packageName) {
                            CommonUtils.reportOnlineRequest(2)
                        } else if ("com.miui.player" == packageName) {
                            CommonUtils.reportOnlineRequest(3)
                        } else if ("com.xiaomi.glgm" == packageName) {
                            CommonUtils.reportOnlineRequest(4)
                        } else if ("com.android.thememanager" == packageName) {
                            CommonUtils.reportOnlineRequest(1)
                        }
                    } else if (type == 29) {
                        searchResultPage.resultAdapter.addSmsCard(container)
                        CardTracer.logCardExposure("messages", container, searchResultPage.currentQuery)
                    } else if (type == 40) {
                        // Turns each CardEntity into a ToggleItem when SettingType.fromCard knows
                        // its card. Entities with no setting type are dropped, and each remaining
                        // item is resolved through toggleRepository.
                        val toggleItems = ArrayList<ToggleItem>()
                        for (element in container.mElements) {
                            if (element is CardEntity) {
                                val toggleType = SettingType.fromCard(element.card)
                                if (toggleType != null) {
                                    val toggleItem = ToggleItem(element.id.toInt(), element.name, element.icon, element.enabled, toggleType, null)
                                    val resolvedItem = searchResultPage.toggleRepository.resolve(toggleItem)
                                    val selected = searchResultPage.selectedToggle
                                    // The toggle whose key matches selectedToggle, which kind 8
                                    // sets, is left out so it is not repeated in this card.
                                    if (selected != null && resolvedItem.key == selected.key) continue
                                    toggleItems.add(resolvedItem)
                                }
                            }
                        }
                        // The toggle card is added even when no items are left.
                        searchResultPage.resultAdapter.addToggleCard(searchResultPage.currentQuery, toggleItems)
                        // Exposure covers every CardEntity, including those left out above and
                        // those with no SettingType. exposedCards is read through SearchTracerBase,
                        // so it is shared across pages and queries.
                        for (element in container.mElements) {
                            if (element is CardEntity) {
                                val card = element.card
                                val query = searchResultPage.currentQuery
                                val exposedCards = SearchTracerBase.exposedCards
                                // each toggle card is reported only once
                                if (!exposedCards.contains(card)) {
                                    exposedCards.add(card)
                                    CardTracer.logExtendsBeans(card, card, query)
                                }
                            }
                        }
                    }
                    // Index loop. Each pass reads list[i] again, so the list must not shrink while
                    // this branch runs.
                    i++
                }
            }
            // Places or removes the best-match card (type 1, tag "BEST_MATCH") and scrolls to the
            // top after placing it.
            8 -> {
                val searchResultPage = target as SearchResultPage
                val adapter = searchResultPage.resultAdapter
                val searchSection = argument as SearchSection?
                if (searchSection != null) {
                    if (searchSection.getSelected() != null) {
                        adapter.upsertCard(SearchCard.of(searchSection, 1, "BEST_MATCH"))
                        adapter.sortAndRefresh()
                        searchResultPage.recyclerView.scrollToPosition(0)
                        if (!searchSection.isMerged()) {
                            // For an unmerged section, its own category card is removed by the
                            // enum ordinal of its type: 0 removes 2, 2 removes 5, 3 removes 9, 8
                            // removes 11, and 9 removes 15. For example, ordinal 9 removes card
                            // type 15, the type kind 7 gives shortcut groups. Other ordinals keep
                            // every card, and reordering SearchType changes this mapping.
                            when (searchSection.getType().ordinal) {
                                0 -> adapter.removeCardByType(2)
                                2 -> adapter.removeCardByType(5)
                                3 -> adapter.removeCardByType(9)
                                8 -> adapter.removeCardByType(11)
                                9 -> adapter.removeCardByType(15)
                            }
                        }
                    } else {
                        // A section with nothing selected, like a null section, removes the
                        // best-match card.
                        adapter.removeCardByType(1)
                    }
                } else {
                    adapter.removeCardByType(1)
                }
                // For local apps, the first selected element is preloaded. A selection that is not
                // a list of FinderEntity is swallowed by the catch.
                if (searchSection != null && searchSection.getType() == SearchType.LOCAL_APP) {
                    try {
                        val elements = searchSection.getSelected() as List<*>?
                        if (elements != null && elements.isNotEmpty()) {
                            searchResultPage.preloader.firstEntity = elements[0] as FinderEntity
                            searchResultPage.preloader.preload(searchResultPage.preloader.firstEntity)
                        }
                    } catch (ignored: Exception) {}
                }
                // For toggles, the section's selection becomes selectedToggle, which kind 7 reads
                // to leave that toggle out of its card.
                if (searchSection != null && searchSection.getType() == SearchType.TOGGLES) {
                    val toggleSearchSection = searchSection as ToggleSearchSection
                    searchResultPage.selectedToggle = toggleSearchSection.getSelected()

                    var toggles = ArrayList<ToggleItem>()
                    val dataList = toggleSearchSection.toggles
                    if (dataList.isNotEmpty()) {
                        // The section's toggleManager is filled lazily from SearchSession, and
                        // only when the section has a context. Without a manager, only the
                        // ToggleItem instances in the data list are kept. With one,
                        // filterAvailable decides which toggles remain.
                        if (toggleSearchSection.toggleManager == null) {
                            val context = toggleSearchSection.context
                            if (context != null) {
                                toggleSearchSection.toggleManager = SearchSession.getInstance(context)
                            }
                        }
                        val session = toggleSearchSection.toggleManager
                        if (session != null) {
                            toggles = session.filterAvailable(dataList)
                        } else {
                            toggles.addAll(dataList.filterIsInstance<ToggleItem>())
                        }
                    }
                    // The remaining toggles are resolved through the repository and shown. An
                    // empty result clears the toggle row.
                    if (toggles.isNotEmpty()) {
                        searchResultPage.showToggleItems(searchResultPage.toggleRepository.resolveAll(toggles))
                    } else {
                        searchResultPage.showToggleItems(ArrayList())
                    }
                } else if (searchSection == null || !searchSection.isEmpty()) {
                    searchResultPage.selectedToggle = null
                } else {
                    searchResultPage.showToggleItems(ArrayList())
                    searchResultPage.selectedToggle = null
                }
            }
            // Adds a single app entry. One package literal gets entry type 46, and every other
            // package gets 41.
            9 -> {
                val searchResultPage = target as SearchResultPage
                val appFinderContainer = argument as AppFinderContainer
                val appPackageName = appFinderContainer.component.getPackageName()
                searchResultPage.addAppEntry(appFinderContainer, if ("com.booking" == appPackageName) 46 else 41, false)
            }
            // Calls the provider method "method_add_widget" with the argument stored under
            // "add_info". A null argument is stored as null. The returned Bundle is only logged,
            // and any exception is caught and logged.
            10 -> {
                val context = target as Context
                val addInfo = argument as String?
                try {
                    val extras = Bundle().apply {
                        putString("add_info", addInfo)
                    }
                    val providerUri = Uri.parse("content://com.mi.globalminusscreen.maml.expand.maml.external")
                    val result = context.contentResolver.call(providerUri, "method_add_widget", null, extras)
                    if (result != null) {
                        Logger.info("MamlProvider", "Provider called successfully, result = ${result.toString()}")
                    } else {
                        Logger.info("MamlProvider", "Provider called successfully, result = null")
                    }
                } catch (e: Exception) {
                    Logger.error("MamlProvider", "Failed to call provider", e)
                }
            }
            // Clears the pending gesture and resets the drag state to mode 1, offset 0 and not
            // dragging. The overlay given as the argument is shown only after that.
            14 -> {
                val touchHandler = target as TouchHandler
                touchHandler.pendingGesture = null
                val state = touchHandler.state
                state.mode = 1
                state.offset = 0
                state.dragging = false
                touchHandler.host.overlayController.show(argument as OverlayState, 0)
            }
            // pendingRequestCode holds -1 when no permission request is pending. In that case the
            // listener receives -1 and no switch changes.
            16 -> {
                val nlpManager = target as NlpManager
                val requestCode = nlpManager.pendingRequestCode
                val result: Int
                if (requestCode.get() == -1) {
                    Logger.warn("qsb.NLPManager", "没有请求权限,全部返回")
                    result = requestCode.get()
                } else {
                    Logger.debug("qsb.NLPManager", "开始授予权限 requestCode = " + requestCode.get())
                    // Otherwise the result of checkPermission is a bit set. A component scope is
                    // switched on when all of its flag bits are in the result. For example, result
                    // 6 (binary 110) enables a scope with flag 2, because 6 and 2 give 2, but not
                    // a scope with flag 1, because 6 and 1 give 0.
                    result = nlpManager.checkPermission(requestCode.get(), false, false, false)
                    if (result >= 1) {
                        for ((key, value) in nlpManager.componentScopes) {
                            val flag = (value as Number).toInt()
                            if ((flag and result) == flag) {
                                // 获得权限,默认打开Ai开关
                                Logger.info("qsb.NLPManager", "获得权限，默认打开AI开关: $key")
                                SearchPrefs.setComponentSwitch(key, true)
                                SearchPrefs.setCorpusSwitch(key, true)
                            }
                        }
                    }
                    // The request is marked as handled, so a later run without a new request takes
                    // the -1 path.
                    requestCode.getAndSet(-1)
                }
                val listener = argument as ResultListener?
                listener?.onResult(result)
            }
            // First deletes every shortcut whose groupId is exactly "search_more", then replaces
            // the stored search-more templates with the incoming list.
            17 -> {
                val databaseHolder = target as SsmlImporter
                val builder = databaseHolder.dbLazy.value.shortcutBox.query()
                builder.equal(ShortcutEntitySchema.groupIdProperty, "search_more", io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE)
                // use closes the query after remove(), also when remove() throws.
                builder.build().use { it.remove() }
                val mutableList = databaseHolder.dbLazy.value.searchMoreTemplatesBox.getAll().toMutableList()

                @Suppress("UNCHECKED_CAST")
                val templates = argument as ArrayList<SearchMoreTemplate>
                // For each incoming template, the first stored template of the same type is taken
                // out of the leftover list, and the incoming template takes over its row id.
                for (searchMoreTemplate in templates) {
                    // For example, stored [A type x with row id 5, B type y with row id 6] and
                    // incoming [C type x] give C the row id 5. B is then deleted, and C is written
                    // under row id 5. A second incoming template of type x finds no match and
                    // keeps its own rowId.
                    val existingTemplate = mutableList.firstOrNull { f ->
                        f.type == searchMoreTemplate.type
                    }
                    if (existingTemplate != null) {
                        searchMoreTemplate.rowId = existingTemplate.rowId
                        mutableList.remove(existingTemplate)
                    }
                }
                // Only the stored templates that nothing claimed are removed before the incoming
                // list is written.
                databaseHolder.dbLazy.value.searchMoreTemplatesBox.remove(mutableList)
                databaseHolder.dbLazy.value.searchMoreTemplatesBox.put(templates)
            }
            // Logs, at debug level, the URIs that changed and the time since lastRun, where -1
            // means no earlier run. For example, lastRun 1000 and now 1500 give "(500ms ago)".
            18 -> {
                val contactsObserver = target as ContactsObserver
                val uris = argument as Collection<*>
                val currentTimeMillis = System.currentTimeMillis()
                val lastRun = contactsObserver.lastRun
                val elapsed = currentTimeMillis - lastRun
                val timeDeltaString = if (lastRun == -1L) "FIRST RUN" else "${formatTimestamp(contactsObserver.lastRun)} (${elapsed}ms ago)"
                val logConfig = SearchConfigHolder.config
                if (logConfig.level.ordinal >= 3) {
                    logConfig.writer.debug(
                        contactsObserver.tag,
                        "Running contacts update for [${uris.joinToString()}]; since lastRun: $timeDeltaString"
                    )
                }

                // lastRun is updated before the update is launched in the observer's scope, so
                // run() returns without waiting for InitCoroutine.
                contactsObserver.lastRun = currentTimeMillis
                contactsObserver.scope.launch { InitCoroutine(contactsObserver, 1).run() }
            }
            20 -> {
                importSsmlLinks()
            }
            // Connects a media browser to the source's target component and keeps it in
            // source.payload. Only onConnected is overridden, so a failed or suspended connection
            // does nothing here.
            28 -> {
                val source = target as MediaSource
                val request = argument as AutoSuggestCache?
                // Once connected, a query that waited for the browser is run.
                val connectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
                    override fun onConnected() {
                        // A null request only connects the browser. The request's callback must be
                        // a TimedFuture.
                        if (request != null) {
                            source.querySpotify(request.query, request.callback as TimedFuture)
                        }
                    }
                }
                val browser = MediaBrowserCompat(source.application, source.target as ComponentName, connectionCallback, null)
                source.payload = browser
                browser.connect()
            }
            else -> {
                // The target is a score as text and the argument is the source key, which may be
                // null. An empty or null score stores -200.0.
                val arguCode = target as String?
                val classScores = SearchScoreManager.classScores
                val source = argument as String?
                if (TextUtils.isEmpty(arguCode)) {
                    classScores[source] = -200.0
                } else if (classScores[source] == Double.MAX_VALUE) {
                    Logger.info("CalcScore", "source: $source, calcClassScore: 1.7976931348623157E308")
                } else {
                    // Otherwise the text is parsed. For example, "3.5" stores 3.5, and text that
                    // is not a number throws NumberFormatException out of run().
                    classScores[source] = arguCode!!.toDouble()
                    Logger.info("CalcScore", "source: $source, calcClassScore: $arguCode")
                }
            }
        }
    }

    /**
     * For each user profile, builds navigation-link shortcuts from the cached links of packages
     * that have matching app shortcuts. Each new shortcut must resolve to an activity. They are
     * merged with the stored navigation links of the same profile and sources, then stored
     * together with their aliases.
     */
    private fun importSsmlLinks() {
        val configHolder = target as SsmlImporter
        // Profiles come from the system UserManager, and their serial numbers from
        // configHolder.userManager. The serial number is the profile key in every query below.
        val userProfiles = configHolder.context.getSystemService(UserManager::class.java).userProfiles
        val serials = userProfiles.map { userHandle ->
            configHolder.userManager.getSerialNumberForUser(userHandle)
        }

        val packageManager = configHolder.packageManager
        for (profileId in serials) {
            try {
                val shortcutBuilder = configHolder.dbLazy.value.shortcutBox.query()
                // Matches app_component shortcuts with a ttl below zero that belong to this
                // profile's serial.
                shortcutBuilder.equal(ShortcutEntitySchema.typeProperty, "app_component", io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE)
                shortcutBuilder.less(ShortcutEntitySchema.ttl, 0L)

                shortcutBuilder.and()

                shortcutBuilder.equal(ShortcutEntitySchema.userSerialProperty, profileId)
                @Suppress("UNCHECKED_CAST")
                val includeRogueSources = argument as Array<String>?
                if (!(includeRogueSources == null || includeRogueSources.isEmpty())) {
                    shortcutBuilder.`in`(ShortcutEntitySchema.source, includeRogueSources, io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE)
                }
                val ssmlShortcuts = shortcutBuilder.build().use { it.find() }

                // ----------------------------------
                // collect all packages for which we have installed app(s)
                // ----------------------------------

                val packages = ssmlShortcuts
                    .map { it.packageName }
                    .distinct()
                    .toTypedArray()

                // ----------------------------------
                // collect all links we have for all installed apps
                // ----------------------------------

                val builderCachedLink = configHolder.dbLazy.value.cachedLinkBox.query()
                // Keeps only the cached links whose package appears among the matched app
                // shortcuts.
                builderCachedLink.`in`(CachedLinkSchema.packageNameProperty, packages, io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE)
                val cachedLinks = builderCachedLink.build().use { it.find() }

                if (SearchConfigHolder.config.level.ordinal >= 3) {
                    // The full link count is only queried when debug output is enabled.
                    val totalLinkages = configHolder.dbLazy.value.cachedLinkBox.count()
                    SearchConfigHolder.config.writer.debug(
                        "SSML-Importer",
                        "Found ${packages.size} installed packages for user $profileId, and ${cachedLinks.size} matching cached links " +
                                "(of $totalLinkages)"
                    )
                }

                // ----------------------------------
                // build into sesame shortcuts objects
                // ----------------------------------

                val shortcuts = mutableListOf<SesameShortcutEntity>()
                val searchAliases = mutableListOf<SearchAlias>()
                // One shortcut is built for every pair of app shortcut and cached link with an
                // equal package. Two app shortcuts of the same package therefore turn one link
                // into two entries with the same id, differing only in the aliases made from
                // ssml.displayLabel.
                ssmlShortcuts.forEach { ssml ->
                    cachedLinks
                        .filter {
                            // Each app shortcut is paired with every cached link of its package,
                            // so the cost grows with shortcuts times links.
                            it.packageName == ssml.packageName
                        }
                        .forEach { cached ->
                            // first linkage whose intent resolves to an activity
                            val intent = try {
                                // linkingJson must be a JSON array. Entries that are not objects
                                // are skipped. The first entry that FuzzyUtils turns into an
                                // intent that resolves to an activity is kept as an intent-scheme
                                // URI.
                                val linkages = JSONArray(cached.linkingJson)
                                var resolvedUri: String? = null
                                for (index in 0 until linkages.length()) {
                                    val linkage = linkages.optJSONObject(index) ?: continue
                                    val candidate = FuzzyUtils.toIntent(linkage)
                                    if (candidate != null && packageManager.resolveActivity(candidate, 0) != null) {
                                        resolvedUri = candidate.toUri(Intent.URI_INTENT_SCHEME)
                                        break
                                    }
                                }
                                resolvedUri
                            } catch (t: Throwable) {
                                // A parse error only skips this link, with a warning at level 2 or
                                // higher.
                                if (SearchConfigHolder.config.level.ordinal >= 2) {
                                    SearchConfigHolder.config.writer.warn(
                                        "SSML-Importer",
                                        "ERROR: Unable to parse linkage: id=${cached.entityId}" +
                                                "\n" +
                                                "ERROR: ${t.message}"
                                    )
                                }
                                null
                            }

                            // A link with no resolvable intent is skipped. return@forEach only
                            // ends this link's iteration, not the loop over app shortcuts.
                            if (intent.isNullOrEmpty()) {
                                if (SearchConfigHolder.config.level.ordinal >= 2) {
                                    SearchConfigHolder.config.writer.warn(
                                        "SSML-Importer",
                                        "WARN: could not validate link ${cached.entityId} from ${cached.linkingJson}"
                                    )
                                }
                                return@forEach
                            }

                            val id = Uri.Builder()
                                .scheme("disco")
                                .authority(cached.packageName)
                                .appendPath(profileId.toString(10))
                                .appendEncodedPath(ShortcutTypes.branchNavigationLink)
                                .appendPath(cached.entityId)
                                .build()
                                .toString()

                            // The hash of the id fills idHash and keys the aliases built below.
                            val compositeId = id.asciiHash()

                            // Beyond the names, the cached link's icon URI goes into subLabel, its
                            // score as text into userHandle, and its raw JSON into jsonSource.
                            val newShortcut = SesameShortcutEntity(
                                uri = id,
                                id_hash = compositeId,
                                componentId = cached.packageName,
                                shortcutType = ShortcutTypes.branchNavigationLink,
                                profileId = profileId,
                                packageName = cached.packageName,
                                labelWas = null,
                                disabled = false,
                                label = cached.displayLabel,
                                subLabel = cached.iconUri,
                                intentUri = intent,
                                userHandle = cached.score.toString(),
                                jsonSource = cached.linkingJson
                            )
                            // The label of the app shortcut is combined with the link's display
                            // label before aliases are made for the new shortcut's idHash.
                            val compositeLabel = configHolder.formatLabel(ssml.displayLabel, newShortcut.displayLabel)
                            val newAliases = SearchAlias.Companion.a(newShortcut.idHash, SearchAlias.a(), compositeLabel)
                            shortcuts.add(newShortcut)
                            searchAliases.addAll(newAliases)
                        }
                }

                if (SearchConfigHolder.config.level.ordinal >= 3) {
                    SearchConfigHolder.config.writer.debug(
                        "SSML-Importer",
                        "Generated ${shortcuts.size} shortcuts and ${searchAliases.size} aliases. Starting merge..."
                    )
                }

                // ----------------------------------
                // merge with existing and persist!
                // ----------------------------------

                val query = configHolder.dbLazy.value.shortcutBox.query()
                // Existing navigation links of this profile, filtered by the same sources, are the
                // other side of the merge.
                query.equal(ShortcutEntitySchema.typeProperty, ShortcutTypes.branchNavigationLink, io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE)
                query.equal(ShortcutEntitySchema.userSerialProperty, profileId)
                if (!(includeRogueSources == null || includeRogueSources.isEmpty())) query.`in`(
                    ShortcutEntitySchema.source,
                    includeRogueSources,
                    io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE
                )

                val existingShortcuts = query.build().use { it.find() }
                // Shortcuts and aliases are written only when the merge returns something. An
                // empty merge result stores no aliases either.
                val totalMerged = configHolder.mergeShortcuts(existingShortcuts, shortcuts)
                if (totalMerged.isNotEmpty()) {
                    configHolder.dbLazy.value.shortcutBox.put(totalMerged)
                    // Aliases are stored into searchAliasBox after the merged shortcuts have been
                    // put.
                    android.support.v4.media.session.d_2.storeSearchAliases(configHolder.dbLazy.value.searchAliasBox, searchAliases)
                }
                if (SearchConfigHolder.config.level.ordinal >= 3) {
                    SearchConfigHolder.config.writer.debug(
                        "SSML-Importer",
                        "Merged ${existingShortcuts.size} existing shortcuts with ${shortcuts.size} new shortcuts: mergedCount=${totalMerged.size}"
                    )
                }
            } catch (t: Throwable) {
                // Any failure ends only this profile's import. It is logged at level 1 or higher,
                // and the loop moves on to the next serial.
                if (SearchConfigHolder.config.level.ordinal >= 1) {
                    SearchConfigHolder.config.writer.error("SSML-Importer", t)
                }
            }
        }
    }

}
