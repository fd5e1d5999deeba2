/*
 * Routes clicks from many views through one listener: the integer action chosen at construction
 * decides which type the target is cast to and what the click does. Cases cover storage and cache
 * shortcuts, search bar and input handling, a web search jump with its click reporting, closing
 * the finder screen, password visibility, and dismissing popups, sheets and dialogs. The target
 * must match the type its action expects, or the cast throws ClassCastException. Any action
 * without its own branch falls to the dialog case, so its target must be a DialogWrapper.
 */
package app.memory

import android.animation.ValueAnimator
import android.content.Intent
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import app.ad.BottomSheetDialog
import app.activity.ActivityHost
import app.cache.base.AlgorithmResultClickEvent
import app.cache.base.RelatedSearchTracer
import app.cache.base.SearchUsageEvent
import app.cache.base.BResultPageClickEvent
import app.cache.base.SearchSourceEddy
import app.cache.base.BShortcutsSugClickEvent
import app.cache.base.SearchSourceMeadow
import app.dialog.DialogImpl
import app.dialog.DialogWrapper
import app.dispatch4.BranchState
import app.finder.adapter.CardScrollTracker
import app.finder3.AppFinderHelper
import app.media.MultiServiceProvider
import app.search.config.SearchRemoteConfig
import app.news.MedalAdapter
import app.popup.PopupHolder
import app.search.util.CommonUtils as ClickReporter
import app.search.config2.SearchPrefs
import app.config2.CommonUtils
import app.search2.SearchBarController
import app.search9.CleanAnimationListener
import starter.ActivityStarter
import app.tracking.SuggestionLoader
import app.ui.AnimatorDispatcher
import app.ui.BottomSheetController
import app.ui.DiffCallback
import app.ui.SearchInputView
import app.util4.ExceptionUtils
import app.util7.AppUtils
import app.util7.SystemUiUtils
import com.mi.appfinder.ui.debug.DebugActivity
import com.mi.appfinder.ui.drawer.FinderActivity
import com.mi.appfinder.ui.globalsearch.searchBar.SearchBar
import com.mi.appfinder.ui.globalsearch.searchBar.SearchBarDrawerLayout
import com.mi.appfinder.ui.globalsearch.utils.CommercialWebViewActivity
import com.mi.appfinder.ui.globalsearch.searchPage.JumpToBrowserView
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.SearchItemDbManager
import com.mi.appfinder.ui.globalsearch.view.CleanView
import com.mi.appfinder.ui.globalsearch.zeroPage.game.SubChannelTabView
import com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.player.c2oc2o
import kotlin.math.abs

class ActionClickListener(private val target: Any, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            // Opens the storage management screen through an implicit intent, then records a
            // shortcut-suggestion click tagged storage_manager and stamps the last search behavior
            // time.
            0 -> {
                val targetValue = target as ContextViewHolder
                val intent = Intent()
                intent.action = "com.miui.securitycenter.action.STORAGE_MANAGE"
                ActivityStarter.start(targetValue.context, intent)
                val k = SearchUsageEvent.version
                CommonUtils.trackSearchPageClick(5)
                val event = BShortcutsSugClickEvent("b_shortcuts_sug_click")
                event.putParam("location", "storage_manager")
                SuggestionLoader.updateOnMainThread(event, false, false, 3)
                SearchPrefs.setLastSearchBehaviorTime(System.currentTimeMillis())
            }
            1 -> {
                val targetValue = target as CleanView
                val context = targetValue.context
                val cacheManager = targetValue.clearCacheManager
                // The cleaning flag stops a second tap from starting another broadcast and
                // animation while one is marked as running; the click is still tracked below
                // either way.
                if (!cacheManager.cleaning) {
                    cacheManager.cleaning = true
                    targetValue.removeCallbacks(targetValue.cacheCheckRunnable)
                    // A failure to send the broadcast is swallowed, so the animation and tracking
                    // still run.
                    try {
                        // Asks the system task manager to clear, passing this app's own package in
                        // the protected package list.
                        val intent = Intent("com.android.systemui.taskmanager.Clear")
                        val pkgNames = ArrayList<String>()
                        pkgNames.add(context.packageName)
                        intent.putStringArrayListExtra("protected_pkgnames", pkgNames)
                        context.sendBroadcast(intent)
                    } catch (ignored: java.lang.Exception) {
                    }
                    val cachedSize = targetValue.cachedSize
                    val lastCacheSize = targetValue.lastCacheSize
                    val animator = ValueAnimator.ofFloat(cachedSize.toFloat(), 0f)
                    // Duration scales with the cached size at 10 ms per unit, so a size of 300
                    // animates from 300 down to 0 over 3000 ms; abs keeps a negative size from
                    // giving a negative duration.
                    animator.duration = (abs(cachedSize) * 10).toLong()
                    animator.interpolator = AccelerateDecelerateInterpolator()
                    animator.addUpdateListener(AnimatorDispatcher(targetValue, 6))
                    // The update dispatcher drives the view on each frame, while the end listener
                    // is given both the previous and the current size.
                    animator.addListener(CleanAnimationListener(targetValue, lastCacheSize, cachedSize))
                    animator.start()
                }
                val k1 = SearchUsageEvent.version
                CommonUtils.trackSearchPageClick(5)
                val event = BShortcutsSugClickEvent("b_shortcuts_sug_click")
                event.putParam("location", "clear_cache")
                SuggestionLoader.updateOnMainThread(event, false, false, 3)
                SearchPrefs.setLastSearchBehaviorTime(System.currentTimeMillis())
            }
            2 -> {
                val target = target as SearchBar
                target.directedSearchListener.onDirectedSearchClick()
            }
            3 -> {
                val unlessState = SearchBarDrawerLayout.INITIAL_STATE
                val searchBarDrawerLayout = target as SearchBarDrawerLayout
                // Ten quick taps on the search bar open the debug screen when sandbox logging is on
                if (Log.isLoggable("SERVER_SANDBOX", Log.VERBOSE)) {
                    val currentTime = System.currentTimeMillis()
                    // pendingFlags holds the running tap count and lastTimestamp the time of the
                    // previous tap.
                    var state = searchBarDrawerLayout.pendingFlags
                    // A tap within 500 ms of the last, or the first tap after a reset when the
                    // timestamp is 0, extends the streak; a slower tap restarts it at 1. E.g. taps
                    // at 0, 300 and 600 ms give counts 1, 2, 3, and a tap at 1200 ms gives 1
                    // again.
                    if (searchBarDrawerLayout.lastTimestamp == 0L || currentTime - searchBarDrawerLayout.lastTimestamp < 500) {
                        state++
                    } else {
                        state = 1
                    }
                    searchBarDrawerLayout.pendingFlags = state
                    searchBarDrawerLayout.lastTimestamp = currentTime
                    // state is reused as a flag here: 1 once the count reaches 10, otherwise 0.
                    state = if (state >= 10) 1 else 0
                    if (state != 0) {
                        // Count and timestamp are cleared before the launch, so the next ten-tap
                        // streak starts from zero.
                        searchBarDrawerLayout.pendingFlags = 0
                        searchBarDrawerLayout.lastTimestamp = 0L
                    }
                    if (state != 0) {
                        val intent = Intent(searchBarDrawerLayout.context, DebugActivity::class.java)
                        searchBarDrawerLayout.context.startActivity(intent)
                    }
                }
            }
            4 -> {
                val targetValue = target as SearchBarController
                targetValue.showInputMethod()
            }
            5 -> {
                val j = JumpToBrowserView.DEFAULT_STATE
                val jumpToBrowserView = target as JumpToBrowserView

                // The visible page is updated from the clicked view before the card positions
                // below are read.
                CardScrollTracker.updateVisiblePage(view)
                // Opens a web search for the view's text, then reports the same click to several
                // trackers in turn.
                AppUtils.openWebSearch(jumpToBrowserView.context, jumpToBrowserView.jumpToBrowserText)
                // cardPosition is the WEB_SEARCH card's index plus one, e.g. index 2 reports
                // position 3; the offset call gives the card's absolute exposure position.
                val cardPosition = CardScrollTracker.indexOfCard("WEB_SEARCH") + 1
                val absoluteExposurePosition = CardScrollTracker.getCardOffset(1, "WEB_SEARCH")
                val k = RelatedSearchTracer.sourceId
                val i = 1

                val last = jumpToBrowserView.jumpToBrowserText

                ExceptionUtils.record(last, last, i)

                val k1 = BResultPageClickEvent.sourceId

                AppFinderHelper.logSearchClick("browser", SearchBarController.hintSource)

                val k2 = SearchSourceEddy.lastValue

                SearchRemoteConfig.reportContentClick(
                    "browser",
                    jumpToBrowserView.jumpToBrowserText,
                    "",
                    "",
                    "",
                    absoluteExposurePosition,
                    cardPosition
                )

                val i1 = jumpToBrowserView.jumpToBrowserText
                // Stores the query as a WEB_SEARCH card entry in the search item database.
                SearchItemDbManager.insertSearchCardForClick("WEB_SEARCH", i1)

                val m = AlgorithmResultClickEvent.sharedCounter
                // This reporter takes both positions as strings, while reportContentClick above
                // takes them as numbers.
                MultiServiceProvider.reportClick(
                    "WEB_SEARCH",
                    i1,
                    "",
                    null,
                    i1,
                    cardPosition.toString(),
                    absoluteExposurePosition.toString()
                )
            }
            6 -> {
                val finderActivity = target as FinderActivity

                // Returns the video holder to its none state and clears both the typed text and
                // the pending query before the activity finishes.
                finderActivity.videoHolder.goToState(BranchState.NONE_STATE)
                val searchTextWatcher = finderActivity.searchLayout.searchTextWatcher
                searchTextWatcher.input.setText("")
                searchTextWatcher.pendingQuery = null
                finderActivity.finish()
            }
            9 -> {
                val targetValue = target as c2oc2o
                c2oc2o.b(targetValue, view)
            }
            10 -> {
                val targetValue = target as SearchInputView
                val input = targetValue.input
                // A missing input field makes the click do nothing; otherwise the text is cleared
                // and the view updates its state.
                if (input != null) {
                    input.text?.clear()
                    targetValue.updateState()
                }
            }
            11 -> {
                val targetValue = target as BottomSheetController
                targetValue.reset()
            }
            12 -> {
                val targetValue = target as DiffCallback
                val text = targetValue.passwordField
                if (text != null) {
                    // The caret position is saved first because swapping the transformation method
                    // can move the selection; it is restored only when it is non-negative.
                    val selection = text.selectionEnd
                    val editText = targetValue.passwordField
                    val transformationMethod = editText?.transformationMethod
                    val isPasswordVisible = transformationMethod is PasswordTransformationMethod
                    // A field masked by PasswordTransformationMethod is shown in plain text by
                    // removing the method, and a plain field is masked again.
                    if (isPasswordVisible) {
                        val editText2 = targetValue.passwordField
                        editText2?.transformationMethod = null
                    } else {
                        val editText2 = targetValue.passwordField
                        editText2?.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (selection >= 0) {
                        val editText2 = targetValue.passwordField
                        editText2?.setSelection(selection)
                    }
                    targetValue.refresh()
                }
            }
            13 -> {
                val popupHolder = target as PopupHolder
                popupHolder.dismiss()
            }
            16 -> {
                val level = SubChannelTabView.INITIAL_INDEX
                val targetValue = target as BottomSheetDialog
                targetValue.dismiss()
            }
            17 -> {
                val medalAdapter = target as MedalAdapter
                val url = medalAdapter.selectedCountry
                // Nothing happens for a null or empty URL, and the click is tracked only after the
                // activity is launched.
                if (url != null && url.length != 0) {
                    // The view's context must be an ActivityHost; the result returns with request
                    // code 200.
                    val intent = Intent(view.context, CommercialWebViewActivity::class.java)
                    intent.putExtra("extra_title", "")
                    intent.putExtra("extra_url", medalAdapter.selectedCountry)
                    // extra_ui_mode is the inverse of night mode: true in day mode, false at
                    // night.
                    intent.putExtra("extra_ui_mode", !SystemUiUtils.isNightMode(view.context))
                    (view.context as ActivityHost)
                        .startActivityForResult(intent, 200)
                    val k = SearchSourceMeadow.sourceId
                    val s = "${medalAdapter.lastCountry}"
                    val position = medalAdapter.selectedPosition
                    // A null selected position is reported as -1.
                    ClickReporter.trackTabClick(position ?: -1, s)
                }
            }
            else -> {
                // Every action code without its own branch lands here, so its target must be a
                // DialogWrapper whose dialog is a DialogImpl.
                val dialogWrapper = target as DialogWrapper
                DialogImpl.dismissDialog(dialogWrapper.dialog as DialogImpl)
            }
        }
    }
}
