package app.memory

import android.animation.ValueAnimator
import android.content.Intent
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageButton
import android.widget.TextView
import app.ad.BottomSheetDialog
import app.activity.ActivityHost
import app.async.FunctionDispatcher
import app.cache.base.AlgorithmResultClickEvent
import app.cache.base.RelatedSearchTracer
import app.cache.base.SearchUsageEvent
import app.cache.base.SearchSourceBeacon
import app.cache.base.SearchSourceEddy
import app.cache.base.SearchSourceGarden
import app.cache.base.SearchSourceMeadow
import app.compat.ViewCompatHolder
import app.dialog.DialogImpl
import app.dialog.DialogWrapper
import app.dialog2.DialogHolder
import app.dispatch4.BranchState
import app.finder.adapter.CardScrollTracker
import app.finder.holder2.SearchTextHolder
import app.finder.startup.AppContext
import app.finder3.AppFinderHelper
import app.js.coroutine.AccessibilityUtils
import logging.Logger2
import app.fenvevik.DispatchingFunction
import app.media.MultiServiceProvider
import app.news.MedalAdapter
import app.popup.PopupHolder
import app.search.util.CommonUtils as ClickReporter
import app.search.config.SearchRemoteConfig
import app.search.config2.SearchPrefs
import app.search.settings.TimerOrRotateDismissListener
import app.config2.CommonUtils
import app.search.animation.SearchContainerHolder
import app.search2.SearchBarController
import app.search9.CleanAnimationListener
import starter.ActivityStarter
import app.tracking.FinderExposureTracker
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
import com.mi.appfinder.ui.globalsearch.searchPage.JumpToBrowserView
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.SearchItemDbManager
import com.mi.appfinder.ui.globalsearch.utils.CommercialWebViewActivity
import com.mi.appfinder.ui.globalsearch.view.CleanView
import com.mi.appfinder.ui.globalsearch.zeroPage.game.FlowChipGroup
import com.mi.appfinder.ui.globalsearch.zeroPage.game.SubChannelTabView
import com.xiaomi.debug.AdInspectorActivity
import com.xiaomi.miglobaladsdk.appopenad.OpenNativeAdActivity
import com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.player.c2oc2o
import kotlin.math.abs

/**
 * One listener for many views. Action picks the branch, and target must have the type that branch
 * casts to, or onClick throws ClassCastException. Any action other than 0 to 17 treats target as a
 * DialogWrapper.
 */
class ActionClickListener(private val target: Any, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val targetValue = target as ContextViewHolder
                val intent = Intent()
                // Opens storage management through an implicit action, then logs the click as
                // location "storage_manager".
                intent.action = "com.miui.securitycenter.action.STORAGE_MANAGE"
                ActivityStarter.start(targetValue.context, intent)
                val k = SearchUsageEvent.version
                CommonUtils.trackSearchPageClick(5)
                val event = SearchSourceGarden("b_shortcuts_sug_click")
                event.putParam("location", "storage_manager")
                SuggestionLoader.updateOnMainThread(event, false, false, 3)
                SearchPrefs.setLastSearchBehaviorTime(System.currentTimeMillis())
            }
            1 -> {
                val targetValue = target as CleanView
                val context = targetValue.context
                val cacheManager = targetValue.clearCacheManager
                // The cleaning flag stops a second tap from sending another clear broadcast and
                // restarting the animation. The tracking below still runs on every tap.
                if (!cacheManager.cleaning) {
                    cacheManager.cleaning = true
                    // The queued cache check is removed before clearing so it does not run during
                    // the clear.
                    targetValue.removeCallbacks(targetValue.cacheCheckRunnable)
                    // Send failures are swallowed so the animation and tracking still run.
                    try {
                        val intent = Intent("com.android.systemui.taskmanager.Clear")
                        val pkgNames = ArrayList<String>()
                        pkgNames.add(context.packageName)
                        // This app's own package goes in the protected list of the clear request.
                        intent.putStringArrayListExtra("protected_pkgnames", pkgNames)
                        context.sendBroadcast(intent)
                    } catch (ignored: java.lang.Exception) {
                    }
                    val cachedSize = targetValue.cachedSize
                    val lastCacheSize = targetValue.lastCacheSize
                    // The shown size animates from cachedSize down to 0 at 10 ms per unit, so a
                    // cachedSize of 300 runs for 3000 ms. abs keeps the duration non-negative.
                    val animator = ValueAnimator.ofFloat(cachedSize.toFloat(), 0f)
                    animator.duration = (abs(cachedSize) * 10).toLong()
                    animator.interpolator = AccelerateDecelerateInterpolator()
                    animator.addUpdateListener(AnimatorDispatcher(targetValue, 6))
                    animator.addListener(CleanAnimationListener(targetValue, lastCacheSize, cachedSize))
                    animator.start()
                }
                val k1 = SearchUsageEvent.version
                CommonUtils.trackSearchPageClick(5)
                val event = SearchSourceGarden("b_shortcuts_sug_click")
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
                if (Log.isLoggable("SERVER_SANDBOX", 2)) {
                    val currentTime = System.currentTimeMillis()
                    var state = searchBarDrawerLayout.pendingFlags
                    // A tap extends the streak if no earlier tap is recorded or the last one was
                    // under 500 ms ago. Otherwise counting restarts at 1.
                    if (searchBarDrawerLayout.lastTimestamp == 0L || currentTime - searchBarDrawerLayout.lastTimestamp < 500) {
                        state++
                    } else {
                        state = 1
                    }
                    searchBarDrawerLayout.pendingFlags = state
                    searchBarDrawerLayout.lastTimestamp = currentTime
                    // From here on, state is a flag that becomes 1 once ten taps are counted.
                    // Counter and timestamp are then cleared so the next streak starts from zero.
                    state = if (state >= 10) 1 else 0
                    if (state != 0) {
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

                CardScrollTracker.updateVisiblePage(view)
                AppUtils.openWebSearch(jumpToBrowserView.context, jumpToBrowserView.jumpToBrowserText)
                // indexOfCard plus one gives a 1-based position, so a card at index 2 is reported
                // as 3.
                val cardPosition = CardScrollTracker.indexOfCard("WEB_SEARCH") + 1
                val absoluteExposurePosition = CardScrollTracker.getCardOffset(1, "WEB_SEARCH")
                val k = RelatedSearchTracer.sourceId
                val i = 1

                val last = jumpToBrowserView.jumpToBrowserText

                ExceptionUtils.record(last, last, i)

                val k1 = SearchSourceBeacon.sourceId

                AppFinderHelper.logSearchClick("browser", SearchBarController.hintSource)

                val k2 = SearchSourceEddy.lastValue

                // The click is reported twice, here and through MultiServiceProvider below, with
                // the same text and positions. The second report takes the positions as strings.
                SearchRemoteConfig.reportContentClick(
                    "browser",
                    jumpToBrowserView.jumpToBrowserText,
                    "",
                    null,
                    "",
                    "",
                    absoluteExposurePosition
                )

                val i1 = jumpToBrowserView.jumpToBrowserText
                SearchItemDbManager.insertSearchCardForClick("WEB_SEARCH", i1)

                val m = AlgorithmResultClickEvent.sharedCounter
                MultiServiceProvider.reportResultClick(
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

                finderActivity.videoHolder.setState(BranchState.NONE_STATE)
                val searchTextWatcher = finderActivity.searchLayout.searchTextWatcher
                searchTextWatcher.input.setText("")
                searchTextWatcher.pendingQuery = null
                finderActivity.finish()
            }
            7 -> {
                val adInspectorActivity = target as AdInspectorActivity
                AdInspectorActivity.j(adInspectorActivity, view)
            }
            8 -> {
                val openNativeAdActivity = target as OpenNativeAdActivity
                OpenNativeAdActivity.a(openNativeAdActivity, view)
            }
            9 -> {
                val targetValue = target as c2oc2o
                c2oc2o.b(targetValue, view)
            }
            10 -> {
                val targetValue = target as SearchInputView
                val input = targetValue.input
                // Nothing happens when the input view is absent. updateState runs after the clear
                // so it sees the empty text.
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
                    // The cursor position is saved first because swapping the transformation
                    // method can move it. A negative value means no cursor and is not restored.
                    val selection = text.selectionEnd
                    val editText = targetValue.passwordField
                    val transformationMethod = editText?.transformationMethod
                    // A PasswordTransformationMethod means the text is masked now, so the branch
                    // below shows it plainly. Otherwise it masks it again.
                    val isPasswordVisible = transformationMethod is PasswordTransformationMethod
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
            14 -> {
                val targetValue = target as SearchTextHolder
                val itemViewType = targetValue.itemViewType
                val entity = targetValue.entity
                val mRemoteViewsPager = targetValue.preloader
                val textContentView = targetValue.titleText
                // Exposure is tracked before any check, so it is recorded even when there is no
                // preloader or title.
                FinderExposureTracker.trackExposure(itemViewType, entity, 2)

                // Only a non-empty title with a preloader fills the search box, and the text is
                // trimmed first.
                if (mRemoteViewsPager != null && !TextUtils.isEmpty(textContentView)) {
                    val dialogHolder = mRemoteViewsPager.h as DialogHolder
                    val dialog = dialogHolder.activity
                    val newText = textContentView.trim()
                    val finderActivity = dialog.mainSearchLayout
                    if (finderActivity != null) {
                        finderActivity.setSearchText(newText)
                        val editText = dialog.searchLayout.editText
                        if (editText == null) {
                            Logger2.warn("AccessibilityUtils", "requestAccessibilityFocused, nextFocusView is null!")
                        } else {
                            val context = AppContext.context
                            if (context == null) {
                                Logger2.warn("AccessibilityUtils", "requestAccessibilityFocused, context is null!")
                            } else {
                                // The AccessibilityManager is looked up on first use and cached in
                                // AccessibilityUtils.accessibilityManager.
                                if (AccessibilityUtils.accessibilityManager == null) {
                                    AccessibilityUtils.accessibilityManager = context.getSystemService("accessibility") as AccessibilityManager?
                                }
                                val manager = AccessibilityUtils.accessibilityManager
                                // Event type 8 is TYPE_VIEW_FOCUSED, sourced from the edit text.
                                // Nothing is sent while accessibility is off or the manager is
                                // unavailable.
                                if (manager != null && AccessibilityUtils.talkbackEnabled) {
                                    val event = AccessibilityEvent.obtain(8)
                                    event.setSource(editText)
                                    manager.sendAccessibilityEvent(event)
                                    Logger2.warn("AccessibilityUtils", "requestAccessibilityFocused: $editText")
                                }
                            }
                        }
                    }
                }
            }
            15 -> {
                val defaultValue = SubChannelTabView.INITIAL_INDEX
                // The keyboard is hidden and the arrow turned 180 degrees before the category
                // sheet opens.
                val bar = SearchContainerHolder.getSearchBarController()
                bar?.hideInputMethod()
                val targetValue = target as SubChannelTabView
                val arrow = targetValue.expandButton
                arrow.rotation = 180f
                val view = LayoutInflater.from(targetValue.context).inflate(2131624039, null)
                // The sheet is at least a third of the screen tall, so a 2400 px screen gives 800
                // px.
                val maxHeight = targetValue.context.resources.displayMetrics.heightPixels / 3
                view.minimumHeight = maxHeight
                val listener = DispatchingFunction(targetValue, 22)
                val container = view.findViewById<FlowChipGroup>(2131427704)
                val close = view.findViewById<ImageButton>(2131427761)
                // Chips are rebuilt from scratch. The checked id is reset to -1 and the current
                // listener is told, so no earlier selection remains.
                container.removeAllViews()
                container.checkedId = -1
                container.onCheckedStateChangeListener?.invoke(container.checkedId)
                for (item in targetValue.categories) {
                    val name = item.name
                    // One chip is added per category in list order, so a category's index equals
                    // its chip's child index.
                    val inflater = LayoutInflater.from(container.context).inflate(2131624041, container, false)
                    inflater.findViewById<TextView>(2131427709).text = name
                    // A chip without an id (-1) gets a generated one, since the selection below
                    // finds chips by id.
                    if (inflater.id == -1) {
                        val viewTags = ViewCompatHolder.tags
                        val newValue = View.generateViewId()

                        inflater.id = newValue
                    }
                    // Layout params fall back to wrap-content margins, and each chip gets spacing
                    // on its right and bottom edges.
                    var mLayoutParams = inflater.layoutParams as? ViewGroup.MarginLayoutParams
                    if (mLayoutParams == null) {
                        mLayoutParams = ViewGroup.MarginLayoutParams(-2, -2)
                    }
                    mLayoutParams.setMargins(0, 0, container.horizontalSpacing, container.verticalSpacing)
                    inflater.layoutParams = mLayoutParams
                    container.addView(inflater)
                }
                val selectedCategory = targetValue.selectedCategory
                if (selectedCategory != null) {
                    // chipId holds the category's list index, not a view id. A value of -1 means
                    // the selected category is not in the list.
                    var chipId = -1
                    val categories = targetValue.categories
                    var index = 0
                    for (item in categories) {
                        if (item.id == selectedCategory.id) {
                            chipId = index
                            break
                        }
                        index++
                    }
                    if (chipId != -1) {
                        val chipView = container.getChildAt(chipId)
                        if (chipView != null) {
                            val checkedView = container.findViewById<View>(chipView.id)
                            if (checkedView != null) {
                                container.setChecked(checkedView, true)
                            }
                        }
                    }
                }
                val dialog = targetValue.loader
                // The listener is attached only after the saved chip is checked, so restoring the
                // selection does not reach it.
                container.setOnCheckedStateChangeListener(FunctionDispatcher(container, listener, targetValue, dialog, 1))
                close?.setOnClickListener(ActionClickListener(dialog, 16))
                dialog.setContentView(view)
                dialog.dragHandleEnabled = false
                dialog.sheetView?.setDragHandleViewEnabled(false)
                dialog.setOnDismissListener(TimerOrRotateDismissListener(targetValue, 1))
                // The behavior is created on demand, so the non-null assertion below relies on
                // initBottomSheet setting it.
                if (dialog.behavior == null) {
                    dialog.initBottomSheet()
                }
                val behavior = dialog.behavior
                val bottomSheetBehavior = behavior!!
                bottomSheetBehavior.C(3)
                bottomSheetBehavior.D = true
                bottomSheetBehavior.C = true
                dialog.show()
            }
            16 -> {
                val level = SubChannelTabView.INITIAL_INDEX
                val targetValue = target as BottomSheetDialog
                targetValue.dismiss()
            }
            17 -> {
                val medalAdapter = target as MedalAdapter
                val url = medalAdapter.selectedCountry
                // A null or empty URL makes the click do nothing, not even tracking.
                if (url != null && url.length != 0) {
                    // view.context must be an ActivityHost, and the result comes back with request
                    // code 200.
                    val intent = Intent(view.context, CommercialWebViewActivity::class.java)
                    intent.putExtra("extra_title", "")
                    intent.putExtra("extra_url", medalAdapter.selectedCountry)
                    // extra_ui_mode is true when the system is not in night mode.
                    intent.putExtra("extra_ui_mode", !SystemUiUtils.isNightMode(view.context))
                    (view.context as ActivityHost)
                        .startActivityForResult(intent, 200)
                    val k = SearchSourceMeadow.sourceId
                    val s = "${medalAdapter.lastCountry}"
                    val position = medalAdapter.selectedPosition
                    // A missing position is reported as -1.
                    ClickReporter.trackTabClick(position ?: -1, s)
                }
            }
            else -> {
                // Fallback for every other action: target must be a DialogWrapper holding a
                // DialogImpl.
                val dialogWrapper = target as DialogWrapper
                DialogImpl.dismissDialog(dialogWrapper.dialog as DialogImpl)
            }
        }
    }
}
