/*
 * Handles clicks for many unrelated views and picks its behaviour from the integer kind. Each
 * branch casts the untyped holder, target and data slots to its own types. Search-result branches
 * first do the visible action, such as launching an app, a deep link, the SMS composer, a settings
 * intent or a file viewer. They then report the click through AppFinderHelper, SearchRemoteConfig,
 * SearchItemDbManager and MultiServiceProvider, taking card positions from CardScrollTracker. The
 * remaining branches handle AI answer files and retries, a debug preference editor, a date picker
 * toggle, hiding a popup layout, and tab selection with an accessibility announcement.
 */
package app.finder.adapter

import android.app.AlertDialog
import app.media.MultiServiceProvider
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView

import com.mi.ai.search.business.answers.AiAnswerAdapter
import com.mi.ai.search.business.answers.FileListAdapter
import com.mi.ai.search.business.answers.bean.FileInfo
import com.mi.ai.search.business.answers.view.FadeLastLineTextView
import com.mi.appfinder.R
import com.mi.appfinder.common.bean.AppEntity
import com.mi.appfinder.common.bean.ShortcutEntity
import com.mi.appfinder.ui.debug.DebugActivity
import com.mi.appfinder.ui.globalsearch.airag.bean.AiRagResult
import com.mi.appfinder.ui.globalsearch.searchPage.SearchInAppHelper.SearchInAppConfig
import com.mi.appfinder.ui.globalsearch.searchPage.bean.ExtendsBean
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.SearchItemDbManager
import com.mi.appfinder.ui.globalsearch.zeroPage.news.SlidingTabLayout

import java.util.HashMap

import kotlin.jvm.internal.Ref

import miuix.pickerwidget.widget.DateTimePicker
import miuix.preference.StretchablePickerPreference
import miuix.slidingwidget.widget.SlidingButton

import app.cache.base.BResultPageClickEvent
import app.cache.base.SearchSourceBrook
import app.cache.base.SearchSourceEddy
import app.cache.base.SearchSourceLedge
import app.cache.base.AlgorithmResultClickEvent
import app.search2.SearchBarController
import app.search.animation.SearchContainerHolder
import app.finder3.AppFinderHelper
import app.search.SsmlImportTask
import app.zennorex.PropertyBuffer
import app.search.config.SearchRemoteConfig
import app.util4.ViewUtils
import app.finder.suggest.SuggestionItem
import app.finder.model.ListItem
import app.finder.base.ItemViewHolder
import app.thread2.ThreadPools
import app.js.coroutine.AccessibilityUtils
import app.search.config2.SearchPrefs
import app.debug.TypePickerListener
import app.adapter.extras.AppHelper
import starter.ActivityStarter
import model.BodyEntity
import app.finder.holder.AiRagViewHolder
import app.crash.monitor.SearchContainerHolder as SearchResultProxy
import analytics.AnalyticsTracker
import app.dispatch5.PendingActions
import logging.Logger

/**
 * Keeps no state beyond its constructor values. The casts run only at click time, so a holder,
 * target or data of the wrong type for the given kind fails with a ClassCastException when the
 * view is clicked, not when the listener is built.
 */
class SearchClickListener(
    val holder: Any?,
    val target: Any?,
    val data: Any?,
    val kind: Int
) : View.OnClickListener {

    /**
     * Only the branches that call CardScrollTracker.updateVisiblePage, and the tab branch that
     * looks the view up in its strip, use view; the other branches ignore it, even when it is
     * null.
     */
    override fun onClick(view: View?) {
        // Kinds 0 to 13 are matched explicitly; any other value falls to the tab-selection branch,
        // which casts holder to SlidingTabLayout.
        when (this.kind) {
            0 -> {
                CardScrollTracker.updateVisiblePage(view)
                val deeplink = (this.target as SuggestionItem).keyword
                val bookingAdapter = this.holder as BookingResultAdapter
                try {
                    // The suggestion keyword is parsed as a deep link and limited to one package.
                    // If no activity in that package handles it, startActivity throws, the
                    // exception is printed, and the click is still reported below.
                    val intent = Intent("android.intent.action.VIEW", Uri.parse(deeplink))
                    intent.setPackage("com.booking")
                    // NEW_TASK lets startActivity work from the adapter's context even when that
                    // context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    bookingAdapter.context.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The card position is the zero-based index from indexOfCard plus one, so index 2
                // becomes 3; every reporting branch derives its card value this way.
                val bookingCount = CardScrollTracker.indexOfCard("BOOKING") + 1
                val items = bookingAdapter.dataList
                val listItem = this.data as ListItem
                // The item position is one-based: the third item has indexOf 2 and gives 3, and an
                // item missing from dataList gives -1 + 1 = 0.
                val bookingPos = items.indexOf(listItem) + 1
                val bookingRank = CardScrollTracker.getCardOffset(bookingPos, "BOOKING")
                val sourceId = BResultPageClickEvent.sourceId
                AppFinderHelper.logSearchClick("booking", SearchBarController.hintSource)
                val bookingLastValue = SearchSourceEddy.lastValue
                SearchRemoteConfig.reportContentClick("booking", listItem.entry.text1, "com.booking",null, null, bookingRank, bookingCount)
                val scb = SearchContainerHolder.getSearchBarController()
                // The query falls back to an empty string when no search bar controller exists, so
                // the database insert and the click report never receive null.
                val query = scb?.query ?: ""
                SearchItemDbManager.insertSearchCardForClick("BOOKING", query)
                val counter = AlgorithmResultClickEvent.sharedCounter
                // reportClick takes the card and item positions as strings, so the Int values are
                // converted here; no entity object is passed for a suggestion.
                MultiServiceProvider.reportClick("BOOKING", listItem.entry.text1, "com.booking", null, query, bookingCount.toString(), bookingPos.toString())
            }
            1 -> {
                // Best-match app: the context comes from the ViewGroup in target. The app is
                // opened before any reporting, so the launch happens even if a later reporting
                // call throws.
                val context = (this.target as ViewGroup).context
                val appEntity = this.holder as AppEntity
                appEntity.open(context)
                // The app itself is stored as a clicked item, in addition to the card record made
                // further down.
                SearchItemDbManager.insertSearchItemForClick("APP", appEntity)
                val adapter = this.data as AppShortcutAdapter
                val sourceId = BResultPageClickEvent.sourceId
                AppFinderHelper.logSearchClick("best_match", SearchBarController.hintSource)
                val brookCount = SearchSourceBrook.sourceId
                // This branch passes "1"; the file, settings, message and shortcut branches pass
                // "4", "3", "8" and "6" at the same point.
                ViewUtils.reportBestMatchFromString("1")
                val appCount = CardScrollTracker.indexOfCard("BEST_MATCH") + 1
                // The best-match app always sits at in-card position 1, and the same "1" is sent
                // as the item position to reportClick below.
                val appRank = CardScrollTracker.getCardOffset(1, "BEST_MATCH")
                val appQuery = SearchSourceEddy.lastValue
                SearchRemoteConfig.reportContentClick("best_match", appEntity.title.toString(), appEntity.packageName,null, null, appRank, appCount)
                val scb = SearchContainerHolder.getSearchBarController()
                val query = scb?.query ?: ""
                SearchItemDbManager.insertSearchCardForClick("BEST_MATCH", query)
                val counter = AlgorithmResultClickEvent.sharedCounter
                MultiServiceProvider.reportClick("BEST_MATCH", appEntity.title.toString(), appEntity.packageName, appEntity, query, appCount.toString(), "1", "1")
            }
            2 -> {
                // Extended result from settings or local files. The position comes from the view
                // holder and is RecyclerView.NO_POSITION (-1) if the holder is no longer bound; it
                // is passed on to recordSearchClick unchanged.
                val position = (this.holder as ItemViewHolder).bindingAdapterPosition
                CardScrollTracker.updateVisiblePage(view)
                val searchResultAdapter = this.target as ExtendsResultAdapter
                val mode = searchResultAdapter.mFrom
                val extendsBean = this.data as ExtendsBean
                // mIsBestMatch decides whether the extra best-match report is sent in either mode.
                // A mode other than 2 or 3 does nothing, not even record the click.
                val reportEnabled = searchResultAdapter.mIsBestMatch
                val context = searchResultAdapter.context
                // mode 2 lists settings entries, mode 3 local files
                when (mode) {
                    3 -> {
                        // The click is recorded before the file is opened, so it is counted even
                        // when no viewer exists.
                        searchResultAdapter.recordSearchClick(
                            "local_files",
                            extendsBean,
                            CardScrollTracker.indexOfCard("FILE") + 1,
                            position
                        )
                        // Opening needs a non-empty path with a dot somewhere in it and a non-null
                        // content URI. The first dot is used, so it may lie in a directory name,
                        // and the viewer is chosen by mimeType, not by the text after the dot.
                        if (!TextUtils.isEmpty(extendsBean.path)) {
                            val indexOf = extendsBean.path.indexOf(".")
                            if (indexOf != -1) {
                                val extension = extendsBean.path.substring(indexOf)
                                val uri = extendsBean.uri
                                if (uri != null) {
                                    val intent = Intent("android.intent.action.VIEW")
                                    intent.setDataAndType(uri, extendsBean.mimeType)
                                    // So the viewer can read the content URI.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    // resolveActivity keeps start from being called when no app
                                    // can view this type; in that case the click produces only the
                                    // reports.
                                    if (intent.resolveActivity(context.packageManager) != null) {
                                        ActivityStarter.start(context, intent)
                                    }
                                }
                            }
                        }
                        if (reportEnabled) {
                            val brookCount = SearchSourceBrook.sourceId
                            ViewUtils.reportBestMatchFromString("4")
                        }
                    }
                    2 -> {
                        searchResultAdapter.recordSearchClick(
                            "settings",
                            extendsBean,
                            CardScrollTracker.indexOfCard("SETTINGS") + 1,
                            position
                        )
                        try {
                            // extendsBean.intent holds a serialized intent string. A malformed
                            // string makes parseUri throw; that is printed and swallowed, so the
                            // best-match report still runs.
                            ActivityStarter.start(context, Intent.parseUri(extendsBean.intent, 0))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        if (reportEnabled) {
                            val brookCount = SearchSourceBrook.sourceId
                            ViewUtils.reportBestMatchFromString("3")
                        }
                    }
                }
            }
            3 -> {
                // In-app search: the launched query comes from the adapter's data, while the
                // database record below uses the search bar controller's query.
                CardScrollTracker.updateVisiblePage(view)
                val imageView = this.holder as AppCompatImageView
                val context2 = imageView.context
                val searchInAppAdapter = this.data as SearchInAppAdapter
                val query2 = searchInAppAdapter.mData.query
                val searchInAppConfig = this.target as SearchInAppConfig
                // Both packageName and uriScheme must be non-empty; otherwise nothing is launched,
                // but the click is still reported.
                if (searchInAppConfig.packageName.length != 0 && searchInAppConfig.uriScheme.length != 0) {
                    val intent2 = Intent("android.intent.action.VIEW")
                    // The encoded query is appended straight to the scheme. A scheme ending in
                    // "q=" with the query "a b" yields "…q=a%20b", so the scheme string must
                    // already end where the query belongs.
                    intent2.setData(Uri.parse(searchInAppConfig.uriScheme + Uri.encode(query2)))
                    intent2.setPackage(searchInAppConfig.packageName)
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // When ActivityStarter.start reports failure, the app's entity is opened
                    // instead; if that entity is null, nothing opens.
                    if (!ActivityStarter.start(context2, intent2)) {
                        searchInAppConfig.entity?.open(context2)
                    }
                }
                val packageName = searchInAppConfig.packageName
                val ledgeItems = SearchSourceLedge.pendingEvents
                AccessibilityUtils.reportSource(packageName, "2")
                val sourceId = BResultPageClickEvent.sourceId
                AppFinderHelper.logSearchClick("in_app_search", SearchBarController.hintSource)
                val searchCount = CardScrollTracker.indexOfCard("APP_SEARCH") + 1
                // The rank uses the config's one-based index in dataList, or 0 if it is absent.
                // The same value is recomputed as the item position for reportClick below.
                val searchRank = CardScrollTracker.getCardOffset(searchInAppAdapter.dataList.indexOf(searchInAppConfig) + 1, "APP_SEARCH")
                val searchQuery = SearchSourceEddy.lastValue
                SearchRemoteConfig.reportContentClick("in_app_search", packageName, packageName,null, null, searchRank, searchCount)
                val scb2 = SearchContainerHolder.getSearchBarController()
                val query3 = scb2?.query ?: ""
                SearchItemDbManager.insertSearchCardForClick("APP_SEARCH", query3)
                val counter = AlgorithmResultClickEvent.sharedCounter
                MultiServiceProvider.reportClick("APP_SEARCH", packageName, searchInAppConfig.packageName, null, query3, searchCount.toString(), (searchInAppAdapter.dataList.indexOf(searchInAppConfig) + 1).toString())
            }
            4 -> {
                // Message result: the holder may be null, in which case smsPos is -1 and the
                // reported position becomes 0.
                val itemVh = this.holder as ItemViewHolder?
                val smsPos = itemVh?.bindingAdapterPosition ?: -1
                CardScrollTracker.updateVisiblePage(view)
                val bodyEntity = this.target as BodyEntity
                // ACTION_SENDTO with an smsto: URI opens a composer addressed to the sender's
                // address. The found message body is not put into the intent.
                val smsUri = Uri.parse("smsto:" + bodyEntity.address)
                val smsIntent = Intent("android.intent.action.SENDTO", smsUri)
                val smsAdapter = this.data as MessageAdapter
                ActivityStarter.start(smsAdapter.context, smsIntent)
                val sourceId = BResultPageClickEvent.sourceId
                AppFinderHelper.logSearchClick("messages", SearchBarController.hintSource)
                // A compact adapter reports the message as part of the BEST_MATCH card with source
                // "8"; otherwise it is reported as the SMS card. In both cases the body is the
                // title and no package is sent to reportContentClick.
                if (smsAdapter.compact) {
                    val brookCount = SearchSourceBrook.sourceId
                    ViewUtils.reportBestMatchFromString("8")
                    val smsCount = CardScrollTracker.indexOfCard("BEST_MATCH") + 1
                    val smsRank = CardScrollTracker.getCardOffset(smsPos + 1, "BEST_MATCH")
                    val smsQuery = SearchSourceEddy.lastValue
                    SearchRemoteConfig.reportContentClick("best_match", bodyEntity.body, null,null, null, smsRank, smsCount)
                    val scb3 = SearchContainerHolder.getSearchBarController()
                    val query4 = scb3?.query ?: ""
                    SearchItemDbManager.insertSearchCardForClick("BEST_MATCH", query4)
                    val counter = AlgorithmResultClickEvent.sharedCounter
                    MultiServiceProvider.reportClick("BEST_MATCH", bodyEntity.body, bodyEntity.packageName, bodyEntity, query4, smsCount.toString(), (smsPos + 1).toString(), "8")
                } else {
                    val smsCount2 = CardScrollTracker.indexOfCard("SMS") + 1
                    val smsRank2 = CardScrollTracker.getCardOffset(smsPos + 1, "SMS")
                    val smsQuery2 = SearchSourceEddy.lastValue
                    SearchRemoteConfig.reportContentClick("messages", bodyEntity.body, null,null, null, smsRank2, smsCount2)
                    val scb4 = SearchContainerHolder.getSearchBarController()
                    val query5 = scb4?.query ?: ""
                    SearchItemDbManager.insertSearchCardForClick("SMS", query5)
                    val counter = AlgorithmResultClickEvent.sharedCounter
                    MultiServiceProvider.reportClick("SMS", bodyEntity.body, bodyEntity.packageName, bodyEntity, query5, smsCount2.toString(), (smsPos + 1).toString())
                }
            }
            5 -> {
                // Shortcut result: as with messages, a null holder gives position -1, which is
                // reported as 0. The shortcut opens before any reporting.
                val itemVh2 = this.holder as ItemViewHolder?
                val shortcutPos = itemVh2?.bindingAdapterPosition ?: -1
                CardScrollTracker.updateVisiblePage(view)
                val shortcutAdapter = this.data as ShortcutAdapter
                val context3 = shortcutAdapter.context
                val shortcutEntity = this.target as ShortcutEntity
                shortcutEntity.open(context3)
                // category is assigned in both branches and used only after them, for
                // logSearchClick, so each branch must set it.
                val category: String
                if (shortcutAdapter.isSelectable) {
                    val brookCount = SearchSourceBrook.sourceId
                    ViewUtils.reportBestMatchFromString("6")
                    val shortcutCount = CardScrollTracker.indexOfCard("BEST_MATCH") + 1
                    val shortcutRank = CardScrollTracker.getCardOffset(shortcutPos + 1, "BEST_MATCH")
                    val shortcutQuery = SearchSourceEddy.lastValue
                    category = "best_match"
                    SearchRemoteConfig.reportContentClick("best_match", shortcutEntity.title.toString(), shortcutEntity.packageName,null, shortcutEntity.shortcutId, shortcutRank, shortcutCount)
                    val scb5 = SearchContainerHolder.getSearchBarController()
                    val query6 = scb5?.query ?: ""
                    SearchItemDbManager.insertSearchCardForClick("BEST_MATCH", query6)
                    val counter = AlgorithmResultClickEvent.sharedCounter
                    MultiServiceProvider.reportClick("BEST_MATCH", shortcutEntity.title.toString(), shortcutEntity.packageName, shortcutEntity, query6, shortcutCount.toString(), (shortcutPos + 1).toString(), "6")
                } else {
                    // Only the plain shortcut card also stores the shortcut as a clicked item; the
                    // best-match path records the card alone.
                    val shortcutCount2 = CardScrollTracker.indexOfCard("SHORTCUT") + 1
                    val shortcutRank2 = CardScrollTracker.getCardOffset(shortcutPos + 1, "SHORTCUT")
                    val shortcutQuery2 = SearchSourceEddy.lastValue
                    SearchRemoteConfig.reportContentClick("shortcuts", shortcutEntity.title.toString(), shortcutEntity.packageName,null, shortcutEntity.shortcutId, shortcutRank2, shortcutCount2)
                    val scb6 = SearchContainerHolder.getSearchBarController()
                    val query7 = scb6?.query ?: ""
                    SearchItemDbManager.insertSearchItemForClick("SHORTCUT", shortcutEntity)
                    SearchItemDbManager.insertSearchCardForClick("SHORTCUT", query7)
                    val counter = AlgorithmResultClickEvent.sharedCounter
                    MultiServiceProvider.reportClick("SHORTCUT", shortcutEntity.title.toString(), shortcutEntity.packageName, shortcutEntity, query7, shortcutCount2.toString(), (shortcutPos + 1).toString())
                    category = "shortcuts"
                }
                val sourceId = BResultPageClickEvent.sourceId
                AppFinderHelper.logSearchClick(category, SearchBarController.hintSource)
            }
            6 -> {
                // Logs the adapter's source key, then runs SsmlImportTask on the IO executor so
                // that work stays off the main thread; 10 and entry.extra are passed as given.
                SearchResultAdapter.logEvent((this.holder as SearchResultAdapter).getSourceKey())
                val context4 = (this.target as TextView).context
                val listItem = this.data as ListItem
                ThreadPools.ioExecutor.execute(SsmlImportTask(10, context4, listItem.entry.extra))
            }
            7 -> {
                // Debug editor: holder is the key field, target is the value field, and data is
                // the DebugActivity that shows dialogs and toasts.
                val defaultValue = DebugActivity.defaultValue
                val editText1 = this.holder as EditText
                val empty = TextUtils.isEmpty(editText1.getText())
                val debugActivity = this.data as DebugActivity
                // Both fields must be non-empty. If either is empty, control falls through to the
                // toast at the end, whose text says the key or value may not be empty.
                if (!empty) {
                    val editText2 = this.target as EditText
                    if (!TextUtils.isEmpty(editText2.getText())) {
                        val key = editText1.getText().toString().trim()
                        val value = editText2.getText().toString().trim()
                        val prefs = SearchPrefs.getPrefs().sharedPreferences as SharedPreferences
                        // The type to write is the runtime class of the value already stored under
                        // the trimmed key; a key that is not in the preferences gives null.
                        val valueType = prefs.getAll().get(key)?.javaClass
                        if (valueType == null) {
                            // For an unknown key, a dialog asks the user to choose among five type
                            // names, and TypePickerListener gets the activity, key and value to do
                            // the write. The return keeps the toast from showing.
                            val charArray = arrayOf<CharSequence>("String", "Int", "Long", "Float", "Boolean")
                            AlertDialog.Builder(debugActivity).setTitle("key「" + key + "」不存在，请选择写入类型").setItems(charArray, TypePickerListener(debugActivity, key, value)).show()
                            return
                        }
                        // A known key is written with its existing type, and the return again
                        // skips the empty-input toast.
                        debugActivity.writeDebugValue(valueType, key, value)
                        return
                    }
                }
                Toast.makeText(debugActivity, "参数或值不能为空", Toast.LENGTH_SHORT).show()
            }
            8 -> {
                // Kinds 8 and 9 differ only in the clicked view's type, an ImageView here and a
                // FrameLayout in 9. With no listener, only the analytics event is sent.
                val fileAdapter = this.holder as FileListAdapter
                val fileActionListener = fileAdapter.listener
                if (fileActionListener != null) {
                    fileActionListener.onFileViewClick(this.target as ImageView, this.data as FileInfo)
                }
                // The same event name with an empty parameter map is tracked in both file
                // branches, even when no listener is set.
                AnalyticsTracker.track("ai_answer_file_view", HashMap<String, Any>())
            }
            9 -> {
                val listAdapter = this.holder as FileListAdapter
                val fileActionListener2 = listAdapter.listener
                if (fileActionListener2 != null) {
                    fileActionListener2.onFileViewClick(this.target as FrameLayout, this.data as FileInfo)
                }
                AnalyticsTracker.track("ai_answer_file_view", HashMap<String, Any>())
            }
            10 -> {
                val imageView = this.holder as ImageView
                // Expansion works only while the indicator image is visible. Hiding it makes later
                // clicks on this listener do nothing, so the text changes state once instead of
                // toggling back.
                if (imageView.getVisibility() == View.VISIBLE) {
                    val fadeTextView = this.target as FadeLastLineTextView
                    fadeTextView.expanded = !fadeTextView.expanded
                    imageView.setVisibility(View.GONE)
                    (this.data as AiAnswerAdapter).isItemBound = true
                }
            }
            11 -> {
                // AI answer retry: the header is reset to the AI icon and the retry title, then
                // the failed request is sent again from the saved triple if one exists.
                val ragVh = this.holder as AiRagViewHolder
                ragVh.iconImage.setImageResource(R.mipmap.global_search_icon_ai)
                val retryText = (this.target as Context).getResources().getString(R.string.ai_rag_retry)
                ragVh.titleText.setText(retryText)
                val failCallback = (this.data as AiRagResult).failCallBak
                if (failCallback != null) {
                    val pa = failCallback
                    // The three parts of failCallBak are cast to a String, an ArrayList and a
                    // nullable SearchContainerHolder; a stored value of any other type throws
                    // ClassCastException here.
                    AppHelper.sendAiChatRequest(pa.first as String, pa.second as java.util.ArrayList<*>, pa.third as SearchResultProxy?)
                }
            }
            12 -> {
                val pickerPreference = this.holder as StretchablePickerPreference
                val slidingButton = this.target as SlidingButton
                // z is the new checked state, the inverse of the current one. It goes to the
                // button, then to the picker's lunar mode, then to the preference, so the time
                // read below is taken after the lunar switch.
                val z = !slidingButton.isChecked()
                slidingButton.setChecked(z)
                val dateTimePicker = this.data as DateTimePicker
                dateTimePicker.setLunarMode(z)
                pickerPreference.I(dateTimePicker.getTimeInMillis(), z)
                pickerPreference.v1 = z
            }
            13 -> {
                // Clears the flag held in a shared BooleanRef, so any code holding the same Ref
                // sees false. The animated layout is hidden even when data is null.
                val booleanRef = this.holder as Ref.BooleanRef
                booleanRef.element = false
                val animLayout = this.target as View
                animLayout.setVisibility(View.GONE)
                val linearLayout = this.data as LinearLayout?
                if (linearLayout == null) {
                    return
                }
                // Every TextView child loses all four relative compound drawables; other child
                // types are skipped.
                val childCount = linearLayout.getChildCount()
                var i = 0
                while (i < childCount) {
                    val childAt = linearLayout.getChildAt(i)
                    val drawables = childAt as? TextView
                    if (drawables != null) {
                        drawables.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                    }
                    i++
                }
            }
            else -> {
                // Tab click (any kind not matched above): titlePos is the tab title used in the
                // accessibility text. index is the clicked view's position among the strip's
                // children, and a view not in the strip does nothing.
                val slidingTabLayout = this.holder as SlidingTabLayout
                val tab = this.target as View
                val titlePos = this.data as String
                val index = slidingTabLayout.tabStrip.indexOfChild(view)
                if (index != -1) {
                    val tabSelectedListener = slidingTabLayout.tabSelectedListener
                    val viewPager = slidingTabLayout.viewPager
                    val viewPager2 = slidingTabLayout.viewPager2
                    val inRange: Boolean
                    // z2 means the clicked tab is not the current page, and inRange means the
                    // index fits the adapter. With 3 pages, index 2 gives 2 <= 2 and is in range,
                    // while index 3 is not; a null adapter compares against -1, so no index is in
                    // range.
                    var z2 = true
                    if (viewPager != null) {
                        val pagerAdapter = viewPager.adapter
                        inRange = index <= (if (pagerAdapter != null) pagerAdapter.count - 1 else -1)
                        if (viewPager.currentItem == index) {
                            z2 = false
                        }
                    } else if (viewPager2 == null) {
                        inRange = false
                        z2 = false
                    } else {
                        val pager2Adapter = viewPager2.adapter
                        inRange = index <= (if (pager2Adapter != null) pager2Adapter.itemCount - 1 else -1)
                        if (viewPager2.currentItem == index) {
                            z2 = false
                        }
                    }
                    // Only a new, in-range tab moves the page and calls onTabSelected; clicking
                    // the current tab or an out-of-range one takes the else branch instead.
                    if (z2 && inRange) {
                        if (viewPager != null) {
                            val smoothScroll = slidingTabLayout.automatic
                            viewPager.populatePending = false
                            // populatePending is cleared before the internal page change. For both
                            // pager kinds, smooth scrolling follows the layout's automatic flag.
                            viewPager.setCurrentItemInternal(index, 0, smoothScroll, false)
                        } else if (viewPager2 != null) {
                            viewPager2.setCurrentItem(index, slidingTabLayout.automatic)
                        }
                        if (tabSelectedListener != null) {
                            val var4 = tabSelectedListener
                            var4.onTabSelected(index)
                        }
                    } else if (tabSelectedListener != null) {
                        var intValue: Int? = null
                        if (viewPager != null) {
                            intValue = viewPager.currentItem
                        } else if (viewPager2 != null) {
                            intValue = viewPager2.currentItem
                        }
                        tabSelectedListener.javaClass
                    }
                    // The announcement is built for every tab click that found an index, whether
                    // or not the page changed, and is sent only when talkback is enabled.
                    val context5 = slidingTabLayout.getContext()
                    val mutString3 = slidingTabLayout.getContext().getString(R.string.sts_sliding_tab_item_description, titlePos)
                    var eventKind: Int
                    // announce the selected tab to accessibility services
                    if (AccessibilityUtils.talkbackEnabled) {
                        // 16384 is AccessibilityEvent.TYPE_ANNOUNCEMENT. The event carries the tab
                        // view's class name, the app package and the formatted tab description.
                        eventKind = 16384
                        val acc = AccessibilityEvent()
                        acc.setEventType(eventKind)
                        acc.setClassName(tab.javaClass.getName())
                        acc.setPackageName(context5.getPackageName())
                        acc.getText().add(mutString3)
                        // The AccessibilityManager is looked up once and cached on
                        // AccessibilityUtils, so later clicks reuse it; if the service is null, no
                        // event is sent.
                        if (AccessibilityUtils.accessibilityManager == null) {
                            AccessibilityUtils.accessibilityManager = context5.getSystemService("accessibility") as AccessibilityManager?
                        }
                        val manager2 = AccessibilityUtils.accessibilityManager
                        if (manager2 != null) {
                            // A failure while sending is logged with the description text and does
                            // not leave onClick.
                            try {
                                manager2.sendAccessibilityEvent(acc)
                            } catch (e2: Exception) {
                                Logger.error("AccessibilityUtils", "exception occurs when sendAccessibilityEvent: " + mutString3, e2)
                            }
                        }
                    }
                }
            }
        }
    }
}
