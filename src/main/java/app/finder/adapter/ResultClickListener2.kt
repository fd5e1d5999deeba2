/*
 * Handles clicks for several kinds of list item, choosing its behavior by the integer mode fixed
 * at construction. The four untyped constructor arguments are cast to different types in each
 * branch, so whoever builds the listener must pair a mode with matching arguments. Mode 0 opens a
 * local media result through an image view intent and reports the click with its card and item
 * positions. Mode 1 sends the launcher an intent to locate an app. Mode 2 uses a shared BooleanRef
 * to expand a history list on the first click and to show a reset dialog on later clicks. Mode 3
 * forwards its arguments to BranchDeepViewFragment.b, and any other mode tracks the click and
 * opens a news more-action link.
 */
package app.finder.adapter

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.cache.base.AlgorithmResultClickEvent
import app.cache.base.SearchPageEvent
import app.cache.base.BResultPageClickEvent
import app.cache.base.SearchSourceBrook
import app.cache.base.SearchSourceEddy
import app.cache.base.SearchHistoryClickEvent
import app.cache.base.SearchSourceMeadow
import app.cache.base.SearchSourceXenon
import app.cache.base.TiktokContentTracer
import app.dispatch2.AppUtils
import app.feed.DialogButtonListener
import app.feed.ZeroPageListAdapter
import app.finder.dispatch.SearchSource
import app.finder3.AppFinderHelper
import app.media.MultiServiceProvider
import app.news.MoreActionHolder
import app.news.NewsUtils
import app.search.animation.SearchContainerHolder
import app.search.config.SearchRemoteConfig
import app.search.config2.SearchPrefs
import app.search2.SearchBarController
import app.util2.CommonUtils
import app.util4.ViewUtils
import app.js.coroutine.AccessibilityUtils
import io.branch.search.internal.BranchDeepViewFragment
import starter.ActivityStarter
import app.finder.model.ListItem
import nlp.guide.LocalRagResult
import app.finder.base.ItemViewHolder
import com.mi.appfinder.common.bean.AppEntity
import com.mi.appfinder.common.bean.FinderEntity
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.SearchItemDbManager
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.LinkInfo
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.MoreAction
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsViewHolderInfo

/**
 * Click handler shared by several item types; [mode] selects which arguments are used and how.
 */
class ResultClickListener2(
    val owner: Any?,
    val data: Any?,
    val item: Any?,
    val extra: Any?,
    val mode: Int
) : View.OnClickListener {

    /**
     * Each branch casts owner, data, item and extra to the types it needs, so a listener whose
     * arguments do not match its mode throws ClassCastException on click. SearchResultDelegate
     * builds mode 0 with itself, the result link, the LocalRagResult and its ListItem.
     * defaultValue is used only in mode 1, as the position reported when there is no holder.
     */
    override fun onClick(view: View?) {
        val defaultValue = -1
        when (mode) {
            0 -> {
                CardScrollTracker.updateVisiblePage(view)
                BResultPageClickEvent.sourceId
                val delegate = owner as SearchResultDelegate
                AppFinderHelper.logSearchClick(
                    delegate.getSourcePackage(),
                    SearchBarController.hintSource
                )
                // The preview report runs only when preview is enabled and the source is FILE or
                // GALLERY; FILE is reported as type 4 and GALLERY as type 5.
                val showPreview = delegate.showPreview
                val source = delegate.source
                if (showPreview && (SearchSource.FILE == source || SearchSource.GALLERY == source)) {
                    val type = if (SearchSource.FILE == source) 4 else 5
                    SearchSourceXenon.sourceId
                    ViewUtils.reportBestMatchResult(type, "2")
                }
                // data is parsed as the URI to view with an image MIME type. When the result names
                // a package, the intent is pinned to that package; otherwise the system picks the
                // handler. FLAG_ACTIVITY_NEW_TASK lets the start succeed from the delegate's
                // context even when that context is not an Activity.
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(Uri.parse(this@ResultClickListener2.data as String), "image/*")
                    putExtra("ai_search_preview", true)
                    val packageName = (item as LocalRagResult).packageName
                    if (!packageName.isNullOrEmpty()) {
                        `package` = item.packageName
                    }
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                ActivityStarter.startActivity(delegate.context, intent)
                // Both positions are made 1-based. List.indexOf returns -1 when extra is not in
                // dataList, so indexOf is 0 in that case. Example: the third row of dataList gives
                // indexOf 3, which is passed with the source name to getCardOffset.
                val indexOfCard = CardScrollTracker.indexOfCard(source.name) + 1
                val indexOf = delegate.dataList.indexOf(extra as ListItem?) + 1
                val absPosition = CardScrollTracker.getCardOffset(indexOf, source.name)
                SearchSourceEddy.lastValue
                val sourcePackage = delegate.getSourcePackage()
                val text1 = (item as LocalRagResult).text1
                SearchRemoteConfig.reportContentClick(
                    sourcePackage,
                    text1,
                    null,
                    null,
                    null,
                    absPosition,
                    indexOfCard
                )
                // Without a search bar controller the query falls back to an empty string, so the
                // card insert and the click report still run.
                val query = SearchContainerHolder.getSearchBarController()?.query.orEmpty()
                SearchItemDbManager.insertSearchCardForClick(delegate.getSourcePackage(), query)
                AlgorithmResultClickEvent.sharedCounter
                MultiServiceProvider.reportClick(
                    delegate.getSourcePackage(),
                    text1,
                    "",
                    null,
                    query,
                    indexOfCard.toString(),
                    indexOf.toString()
                )
            }
            1 -> {
                // A null holder makes the reported position -1.
                val holder = item as ItemViewHolder?
                val position = holder?.getBindingAdapterPosition() ?: defaultValue
                val finderAdapter = owner as FinderAdapter
                // entity is force-unwrapped on the next line, so a null FinderEntity throws before
                // any intent is built or started.
                val entity = data as FinderEntity?
                finderAdapter.reportClick(false, true, false, entity!!, position)
                // Sends a HOME intent to the launcher package with locate_app set to
                // package/class. For an entity that is not an AppEntity, or has no component,
                // className is null, and because Kotlin's string template prints null literally
                // the extra reads like com.example/null.
                val intent = Intent(Intent.ACTION_MAIN).apply {
                    addCategory(Intent.CATEGORY_HOME)
                    setPackage(CommonUtils.getLauncherPackage((extra as ImageView).getContext()))
                    val packageName = entity!!.packageName
                    val className = (entity as? AppEntity)?.componentName?.className
                    putExtra("locate_app", "$packageName/$className")
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                ActivityStarter.startActivity(finderAdapter.context, intent)
                // The best-match report is sent only when the adapter has its bestMatch flag set.
                if (finderAdapter.bestMatch) {
                    SearchSourceBrook.sourceId
                    ViewUtils.reportBestMatchFromString("1")
                }
            }
            2 -> {
                SearchPageEvent.version
                app.config2.CommonUtils.trackSearchPageClick(3)
                // owner is a BooleanRef shared with the code that built this listener, so the
                // expanded state lasts across clicks. While it is false the click expands the
                // list; once it is true, every later click opens the reset dialog instead.
                val target = owner as kotlin.jvm.internal.Ref.BooleanRef
                if (target.element) {
                    val dialogHelper = app.util7.AppUtils.dialogHelper
                    val adapter = data as ZeroPageListAdapter
                    val context = adapter.context
                    val title = context.getString(R.string.ex_reset_local_history_click_result)
                    val message = adapter.context.getString(R.string.ex_reset_local_history_message)
                    val positive = adapter.context.getString(R.string.search_remove_btn_str)
                    // Both buttons get a DialogButtonListener on the same adapter; 0 is given to
                    // the remove button and 1 to the cancel button.
                    val positiveListener = DialogButtonListener(adapter, 0)
                    val negative = adapter.context.getString(R.string.cancel)
                    val negativeListener = DialogButtonListener(adapter, 1)
                    dialogHelper.showDialog(
                        context,
                        title,
                        message,
                        positive,
                        positiveListener,
                        negative,
                        negativeListener
                    )
                    // The search-behavior time and the history-click tracking are recorded only on
                    // the dialog path, never on the expanding click.
                    SearchPrefs.setLastSearchBehaviorTime(System.currentTimeMillis())
                    SearchHistoryClickEvent.sourceId
                    AppUtils.trackSearchHistoryClick(1)
                } else {
                    // Marks the list expanded so the next click takes the dialog path.
                    target.element = true
                    (item as View).setVisibility(View.VISIBLE)
                    // A null layout gives a childCount of 0, so the loop is skipped. The safe cast
                    // skips children that are not TextViews, and each TextView gets the up-arrow
                    // drawable in its end position.
                    val layout = extra as LinearLayout?
                    val childCount = layout?.getChildCount() ?: 0
                    for (index in 0 until childCount) {
                        (layout?.getChildAt(index) as? TextView)
                            ?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.double_arrow_up,
                                0
                            )
                    }
                }
            }
            3 -> {
                // Casts the four arguments to the nullable types this call takes, so null
                // arguments pass through, and adds the clicked view as the last argument.
                BranchDeepViewFragment.b(
                    owner as Bundle?,
                    data as View?,
                    item as io.branch.search.internal.AppLink?,
                    extra as Runnable?,
                    view
                )
            }
            else -> {
                SearchPageEvent.version
                app.config2.CommonUtils.trackSearchPageClick(9)
                SearchSourceMeadow.sourceId
                // owner must be a NewsViewHolderInfo and item a MoreActionHolder, since both casts
                // are non-null; data and extra may be null.
                val info = owner as NewsViewHolderInfo
                // The tab click carries the channel's rank and id.
                app.search.util.CommonUtils.trackTabClick(
                    info.channelRank,
                    info.channelId.toString()
                )
                TiktokContentTracer.pendingEvents
                AccessibilityUtils.reportTiktokEntry("tiktok_sports")
                // A null MoreAction passes a null click-track value.
                NewsUtils.reportTrackUrls(
                    4,
                    (data as MoreAction?)?.clickTrack,
                    false
                )
                // A null LinkInfo makes all three links null through the safe calls. The target is
                // opened with the context of the holder's item view.
                NewsUtils.openNewsTarget(
                    (item as MoreActionHolder).itemView.getContext(),
                    (extra as LinkInfo?)?.deepLink,
                    extra?.oneLink,
                    extra?.storeLink,
                    "tiktok_word",
                    4
                )
            }
        }
    }
}
