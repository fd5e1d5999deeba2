/*
 * Routes clicks from several kinds of search result views through one listener, picking a branch
 * by emptySpaceType and casting the four untyped fields to the types that branch expects. Branch 0
 * builds and starts an intent for a local result, then reports module and item positions taken
 * from CardScrollTracker. Branch 1 opens a shortcut and reports it as a best match. Branch 2
 * either opens settings or requests a permission. Any other value opens an app or a preinstalled
 * icon from a suggestion list. Each branch reports the click after acting, and a field of the
 * wrong type throws ClassCastException at click time.
 */
package app.finder.adapter

import app.search2.SearchBarController
import app.finder3.AppFinderHelper
import app.search.animation.SearchContainerHolder
import app.media.MultiServiceProvider
import app.search.config.SearchRemoteConfig
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import app.cache.base.AppLaunchEvent
import app.cache.base.ResultPermissionStyleEvent
import app.cache.base.SearchClickEvent
import app.cache.base.SearchContainerHolderSource
import app.cache.base.BResultPageClickEvent
import app.cache.base.SearchSourceBrook
import app.cache.base.SearchSourceXenon
import app.feed.AppViewHolder
import app.feed.SuggestAdapter
import app.news.NewsUtils
import app.predownload.PreInstallIconManager
import app.predownload.SpreConfig
import app.search.settings.SearchSettingsFragment
import app.finder.dispatch.SearchSource
import app.util4.ViewUtils
import com.mi.appfinder.common.bean.AppEntity
import com.mi.appfinder.common.bean.FinderEntity
import com.mi.appfinder.common.bean.ShortcutEntity
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.SearchItemDbManager
import com.mi.appfinder.ui.globalsearch.settings.SettingsActivity
import starter.ActivityStarter
import app.search.config2.SearchPrefs
import app.finder.model.ListItem
import app.finder.bean.ItemData
import nlp.guide.LocalRagResult
import app.finder.holder.ExposureCardViewHolder
import search.callback.SelectionListener
import permissionutil.PermissionUtils
import app.config2.CommonUtils

/**
 * The fields change meaning with emptySpaceType. Type 0 takes a delegate, URI string,
 * LocalRagResult and ListItem. Type 1 takes a ShortcutEntity, view and AppEntity, and uses
 * actionType for position. Type 2 takes a PermissionItem, requester, context and callback. Any
 * other type takes a SuggestAdapter, AppViewHolder and the FinderEntity twice.
 */
class CardClickListener(
    val model: Any?,
    val source: Any?,
    val data: Any?,
    val holder: Any?,
    val actionType: Int,
    val emptySpaceType: Int,
) : View.OnClickListener {
    /**
     * Builds a type 0 listener: the delegate becomes model, the action string is stored in source
     * as the URI, the result becomes data, the ListItem becomes holder, and type is stored in
     * actionType.
     */
    constructor(delegate: SearchResultDelegate, type: Int, action: String, result: LocalRagResult, item: ListItem)
            : this(delegate, action, result, item, type, 0)

    override fun onClick(view: View) {
        when (emptySpaceType) {
            0 -> {
                CardScrollTracker.updateVisiblePage(view)
                BResultPageClickEvent.sourceId
                val delegate = model as SearchResultDelegate
                AppFinderHelper.logSearchClick(delegate.getSourcePackage(), SearchBarController.hintSource)
                val bestMatch = delegate.showPreview
                val searchSource = delegate.source
                // The best-match report is sent only when the delegate shows a preview and its
                // source is FILE or GALLERY.
                if (bestMatch && (SearchSource.FILE == searchSource || SearchSource.GALLERY == searchSource)) {
                    SearchSourceXenon.sourceId
                    ViewUtils.reportBestMatchResult(4, "2")
                }
                val intent = Intent()
                val uri = source as String
                val result = data as LocalRagResult
                // actionType picks how the intent is addressed. 2 targets the result's own package
                // and passes the query as an extra. 4 opens messaging. 16 uses a plain VIEW
                // action. Any other value takes its action from the result.
                when (actionType) {
                    2 -> {
                        intent.setAction("android.intent.action.VIEW")
                        intent.setPackage(result.packageName)
                        intent.putExtra("intent_extra_data_key", result.query)
                    }
                    4 -> {
                        intent.setAction("android.intent.action.VIEW")
                        // A cached state of -1 means the mms package has not been checked yet. The
                        // checked value is stored back, so later clicks skip the lookup.
                        var mmsState = NewsUtils.mmsInstalledState
                        if (mmsState == -1) {
                            mmsState = NewsUtils.isAppInstalled("com.android.mms")
                        }
                        NewsUtils.mmsInstalledState = mmsState
                        // A state of 1 opens the URI directly. Any other state opens "sms:" with
                        // the result's address in a fixed messaging package.
                        if (mmsState == 1) {
                            intent.setData(Uri.parse(uri))
                        } else {
                            intent.setData(Uri.parse("sms:"))
                            intent.putExtra("address", result.address)
                            intent.setPackage("com.google.android.apps.messaging")
                        }
                    }
                    16 -> {
                        intent.setAction("android.intent.action.VIEW")
                    }
                    else -> {
                        intent.setAction(result.action)
                    }
                }
                // setFlags replaces any earlier flags. NEW_TASK lets the start succeed when
                // delegate.context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // For type 4 the data was already set above, to the URI or to "sms:", so it must
                // not be overwritten here.
                if (actionType != 4) {
                    intent.setData(Uri.parse(uri))
                }
                ActivityStarter.startActivity(delegate.context, intent)
                // Both positions are 1-based. For example, a ListItem at index 2 of dataList gives
                // itemPosition 3, and a ListItem missing from the list gives 0 because indexOf
                // returns -1.
                val moduleIndex = CardScrollTracker.indexOfCard(searchSource.name) + 1
                val itemPosition = delegate.dataList.indexOf(holder as ListItem) + 1
                val cardPosition = CardScrollTracker.getCardOffset(itemPosition, searchSource.name)
                SearchClickEvent.eventName
                SearchRemoteConfig.reportContentClick(delegate.getSourcePackage(), result.text1.orEmpty(), itemOrder = cardPosition, cardOrder = moduleIndex)
                // With no search bar controller the click is recorded with an empty query.
                val query = SearchContainerHolder.getSearchBarController()?.query ?: ""
                SearchItemDbManager.insertSearchCardForClick(delegate.getSourcePackage(), query)
                SearchContainerHolderSource.holder
                MultiServiceProvider.reportClick(
                    delegate.getSourcePackage(), result.text1.orEmpty(), "", null, query,
                    moduleIndex.toString(), itemPosition.toString()
                )
            }
            1 -> {
                // In this branch source is only the clicked view, used to get a Context;
                // actionType holds the shortcut's index.
                val context = (source as View).context
                val entity = model as ShortcutEntity
                entity.open(context)
                SearchItemDbManager.insertSearchItemForClick("SHORTCUT", data as AppEntity)
                SearchSourceBrook.sourceId
                ViewUtils.reportBestMatchFromString("1")
                BResultPageClickEvent.sourceId
                AppFinderHelper.logSearchClick("best_match", SearchBarController.hintSource)
                val moduleIndex = CardScrollTracker.indexOfCard("BEST_MATCH") + 1
                // The reported item position is the index plus 2. For example, actionType 0 is
                // reported as position 2 in the BEST_MATCH card.
                val itemPosition = actionType + 2
                val cardPosition = CardScrollTracker.getCardOffset(itemPosition, "BEST_MATCH")
                SearchClickEvent.eventName
                SearchRemoteConfig.reportContentClick(
                    "best_match", entity.title.toString(), entity.packageName, shortcutId = entity.shortcutId,
                    itemOrder = cardPosition, cardOrder = moduleIndex
                )
                val query = SearchContainerHolder.getSearchBarController()?.query ?: ""
                SearchItemDbManager.insertSearchCardForClick("BEST_MATCH", query)
                SearchContainerHolderSource.holder
                MultiServiceProvider.reportClick(
                    "BEST_MATCH", entity.title.toString(), entity.packageName, entity, query,
                    moduleIndex.toString(), itemPosition.toString(), "6"
                )
            }
            2 -> {
                // permissionIndex 0 means contacts, 3 means files and 1 means SMS. Any other value
                // requests nothing but still sends the style event below.
                val permissionType = (model as ItemData).permissionIndex
                val requester = source as ExposureCardViewHolder
                val context = data as Context
                val callback = holder as SelectionListener
                if (permissionType == 0) {
                    // When the permission cannot be requested directly, SettingsActivity opens on
                    // SearchSettingsFragment with the matching switch highlighted. Otherwise
                    // bindCard asks for the permission using that card's key.
                    if (!PermissionUtils.canRequestPermission()) {
                        val intent = Intent(context, SettingsActivity::class.java)
                        intent.putExtra("preference_show_fragment", SearchSettingsFragment::class.java.canonicalName)
                        intent.putExtra("highlight_item_key", "home_contact_switch")
                        ActivityStarter.startActivity(context, intent)
                    } else {
                        requester.bindCard(1, 12, callback, context, "contact_is_open_or_not", "android.permission.READ_CONTACTS")
                    }
                } else if (permissionType == 3) {
                    if (!PermissionUtils.canRequestPermission()) {
                        val intent = Intent(context, SettingsActivity::class.java)
                        intent.putExtra("preference_show_fragment", SearchSettingsFragment::class.java.canonicalName)
                        intent.putExtra("highlight_item_key", "home_file_switch")
                        ActivityStarter.startActivity(context, intent)
                    } else {
                        val permissions = PermissionUtils.getFilePermissions()
                        requester.bindCard(3, 8, callback, context, "local_file_is_open_or_not", *permissions)
                    }
                } else if (permissionType == 1) {
                    if (!PermissionUtils.canRequestPermission()) {
                        val intent = Intent(context, SettingsActivity::class.java)
                        intent.putExtra("preference_show_fragment", SearchSettingsFragment::class.java.canonicalName)
                        intent.putExtra("highlight_item_key", "home_sms_switch")
                        ActivityStarter.startActivity(context, intent)
                    } else {
                        requester.bindCard(2, 31, callback, context, "sms_is_open_or_not", "android.permission.READ_SMS")
                    }
                }
                ResultPermissionStyleEvent.permissionStyles
                // In this branch actionType carries the permission card's style. The event always
                // reports action "2".
                val style = actionType.toString()
                val event = ResultPermissionStyleEvent()
                event.putParam("style", style)
                event.putParam("action", "2")
                event.report()
            }
            else -> {
                // Here source is the row's holder. data is the FinderEntity whose package name is
                // inspected, and holder is the FinderEntity that gets opened.
                val viewHolder = source as AppViewHolder
                val entity = data as FinderEntity
                val suggestAdapter = model as SuggestAdapter
                try {
                    val adapterPosition = viewHolder.adapterPosition
                    val packageName = entity.packageName
                    val appEntity = holder as FinderEntity
                    val context = suggestAdapter.context
                    var openApp = false
                    // A placeholder package name carries an icon position after the prefix. For
                    // example, "__preinstall_icon_pos_5" parses to 5. A non-numeric suffix falls
                    // back to opening the app. A position with no icon does nothing.
                    if (packageName != null && packageName.startsWith("__preinstall_icon_pos_")) {
                        // the icon position is encoded in the placeholder package name
                        val position = try {
                            Integer.parseInt(packageName.replace("__preinstall_icon_pos_", ""))
                        } catch (e: NumberFormatException) {
                            null
                        }
                        if (position == null) {
                            openApp = true
                        } else {
                            PreInstallIconManager.INSTANCE
                            val manager = PreInstallIconManager.INSTANCE
                            try {
                                val item = manager.findIconByPosition(position)
                                if (item != null) {
                                    PreInstallIconManager.onIconClicked(context, item)
                                }
                            } catch (e: Exception) {
                                // failures while opening a preinstalled item are ignored
                            }
                        }
                    } else if (entity.packageName == null) {
                        openApp = true
                    } else {
                        PreInstallIconManager.INSTANCE
                        val item = PreInstallIconManager.INSTANCE.findIconByKey(entity.packageName)
                        // A known preinstalled icon is handled as one only when its 1-based
                        // position matches this row. For example, position 4 matches
                        // adapterPosition 3. Otherwise the app is opened normally.
                        if (item == null || item.position - 1 != adapterPosition) {
                            openApp = true
                        } else {
                            val manager = PreInstallIconManager.INSTANCE
                            val packageName1 = entity.packageName
                            try {
                                // The icon is looked up again by the same key. Any exception while
                                // opening it is swallowed, and no fallback open happens.
                                val item2 = manager.findIconByKey(packageName1)
                                if (item2 != null) {
                                    PreInstallIconManager.onIconClicked(context, item2)
                                }
                            } catch (e: Exception) {
                                // failures while opening a preinstalled item are ignored
                            }
                        }
                    }
                    if (openApp) {
                        appEntity.open(context)
                        // Opening the package that SpreConfig tracks also notifies its
                        // pre-download handler.
                        if (!TextUtils.isEmpty(entity.packageName) && entity.packageName == SpreConfig.instance.packageName) {
                            SpreConfig.instance.onPreDownloadClicked()
                        }
                    }
                    AppLaunchEvent.sourceId
                    CommonUtils.trackSearchPageClick(1)
                    SearchPrefs.setLastSearchBehaviorTime(System.currentTimeMillis())
                    SuggestAdapter.logSuggestionClick(actionType, appEntity.title.toString(), false)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
    }

}
