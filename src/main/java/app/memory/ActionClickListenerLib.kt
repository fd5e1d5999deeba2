/*
 * Handles a click according to the action code fixed at construction, casting target to the type
 * that action needs. Codes 7 and 8 pass the click to two activities' own handlers. Code 14 puts a
 * suggestion's title into the search box and moves accessibility focus there. Code 15 fills a chip
 * group with categories and shows it in a bottom sheet. Any other code does nothing. Each branch
 * reads its target's fields at click time.
 */
package app.memory

import android.view.View
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.ImageButton
import android.widget.TextView
import app.async.FunctionDispatcher
import app.cache.base.AlgorithmResultClickEvent
import app.cache.base.RelatedSearchTracer
import app.cache.base.BResultPageClickEvent
import app.cache.base.SearchSourceEddy
import app.compat.ViewCompatHolder
import app.dialog2.DialogHolder
import app.finder.adapter.CardScrollTracker
import app.finder.holder2.SearchTextHolder
import app.finder.startup.AppContext
import app.finder3.AppFinderHelper
import app.js.coroutine.AccessibilityUtils
import logging.Logger
import app.fenvevik.DispatchingFunction
import app.media.MultiServiceProvider
import app.search.config.SearchRemoteConfig
import app.search.settings.TimerOrRotateDismissListener
import app.search.animation.SearchContainerHolder
import app.tracking.FinderExposureTracker
import app.util4.ExceptionUtils
import app.util7.AppUtils
import com.mi.appfinder.ui.globalsearch.searchPage.JumpToBrowserView
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.SearchItemDbManager
import com.mi.appfinder.ui.globalsearch.zeroPage.game.FlowChipGroup
import com.xiaomi.debug.AdInspectorActivity
import com.xiaomi.miglobaladsdk.appopenad.OpenNativeAdActivity

/** Kinds of ActionClickListener that nothing in the app builds, kept whole. */
class ActionClickListenerLib(private val target: Any, private val action: Int) {
    fun onClick(view: View) {
        when (action) {
            7 -> {
                val adInspectorActivity = target as AdInspectorActivity
                AdInspectorActivity.j(adInspectorActivity, view)
            }
            8 -> {
                val openNativeAdActivity = target as OpenNativeAdActivity
                OpenNativeAdActivity.a(openNativeAdActivity, view)
            }
            14 -> {
                val targetValue = target as SearchTextHolder
                val itemViewType = targetValue.itemViewType
                val entity = targetValue.entity
                val mRemoteViewsPager = targetValue.preloader
                val textContentView = targetValue.titleText
                // Exposure kind 2 is reported before any check, so the click counts even when the
                // title is empty or there is no preloader.
                FinderExposureTracker.trackExposure(itemViewType, entity, 2)

                // The steps below need a preloader and a non-empty title. The title is trimmed
                // before it becomes the search text.
                if (mRemoteViewsPager != null && !TextUtils.isEmpty(textContentView)) {
                    val dialogHolder = mRemoteViewsPager.h as DialogHolder
                    val dialog = dialogHolder.activity
                    val newText = textContentView.trim()
                    val finderActivity = dialog.mainSearchLayout
                    // Without a main search layout, neither the text nor the focus changes.
                    if (finderActivity != null) {
                        finderActivity.setSearchText(newText)
                        val editText = dialog.searchLayout.editText
                        if (editText == null) {
                            Logger.warn("AccessibilityUtils", "requestAccessibilityFocused, nextFocusView is null!")
                        } else {
                            // A missing edit text or app context only logs a warning and stops.
                            // Focus moves only when the manager exists and talkbackEnabled is set.
                            val context = AppContext.context
                            if (context == null) {
                                Logger.warn("AccessibilityUtils", "requestAccessibilityFocused, context is null!")
                            } else {
                                // The AccessibilityManager is looked up on first use and cached in
                                // AccessibilityUtils.accessibilityManager.
                                if (AccessibilityUtils.accessibilityManager == null) {
                                    AccessibilityUtils.accessibilityManager = context.getSystemService("accessibility") as AccessibilityManager?
                                }
                                val manager = AccessibilityUtils.accessibilityManager
                                if (manager != null && AccessibilityUtils.talkbackEnabled) {
                                    // Type 8 is TYPE_VIEW_FOCUSED. With the edit text as its
                                    // source, the event points accessibility services at the
                                    // search box that now holds the new text.
                                    val event = AccessibilityEvent.obtain(8)
                                    event.setSource(editText)
                                    manager.sendAccessibilityEvent(event)
                                    Logger.warn("AccessibilityUtils", "requestAccessibilityFocused: $editText")
                                }
                            }
                        }
                    }
                }
            }
            15 -> {
                val defaultValue = SubChannelTabView.INITIAL_INDEX
                val bar = SearchContainerHolder.getSearchBarController()
                // The keyboard is hidden only when a search bar controller exists.
                bar?.hideInputMethod()
                val targetValue = target as SubChannelTabView
                val arrow = targetValue.expandButton
                arrow.rotation = 180f
                val view = LayoutInflater.from(targetValue.context).inflate(2131624039, null)
                // The integer third of the screen height is used as the sheet's minimum height. On
                // a display 2400 px tall, that is 800 px.
                val maxHeight = targetValue.context.resources.displayMetrics.heightPixels / 3
                view.minimumHeight = maxHeight
                val listener = DispatchingFunction(targetValue, 22)
                val container = view.findViewById<FlowChipGroup>(2131427704)
                val close = view.findViewById<ImageButton>(2131427761)
                // The group is emptied and unchecked first. Any listener left from an earlier
                // opening is told of the -1 selection, so no old choice survives into the new
                // chips.
                container.removeAllViews()
                container.checkedId = -1
                container.onCheckedStateChangeListener?.invoke(container.checkedId)
                // There is one chip per category, in list order, so a chip's child index equals
                // its category's index. The selection lookup below relies on this.
                for (item in targetValue.categories) {
                    val name = item.name
                    val inflater = LayoutInflater.from(container.context).inflate(2131624041, container, false)
                    inflater.findViewById<TextView>(2131427709).text = name
                    // A chip inflated without an id gets a generated one, because the selection
                    // step finds the checked chip by its id.
                    if (inflater.id == -1) {
                        val viewTags = ViewCompatHolder.tags
                        val newValue = View.generateViewId()

                        inflater.id = newValue
                    }
                    // If the inflated params are not margin params, the chip gets wrap-content
                    // size. The group's horizontal and vertical spacing become its right and
                    // bottom margins.
                    var mLayoutParams = inflater.layoutParams as? ViewGroup.MarginLayoutParams
                    if (mLayoutParams == null) {
                        mLayoutParams = ViewGroup.MarginLayoutParams(-2, -2)
                    }
                    mLayoutParams.setMargins(0, 0, container.horizontalSpacing, container.verticalSpacing)
                    inflater.layoutParams = mLayoutParams
                    container.addView(inflater)
                }
                // The selected category is matched by id, not by object. With categories A, B and
                // C and B selected, chipId is 1 and the second chip is checked. If nothing
                // matches, every chip stays unchecked.
                val selectedCategory = targetValue.selectedCategory
                if (selectedCategory != null) {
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
                // The new checked-state listener is set only after the chips are built and the
                // selection is restored. So restoring the selection is never reported to it.
                container.setOnCheckedStateChangeListener(FunctionDispatcher(container, listener, targetValue, dialog, 1))
                // The close button's click goes to the same dialog through action 16.
                close?.setOnClickListener(ActionClickListener(dialog, 16))
                dialog.setContentView(view)
                dialog.dragHandleEnabled = false
                dialog.sheetView?.setDragHandleViewEnabled(false)
                dialog.setOnDismissListener(TimerOrRotateDismissListener(targetValue, 1))
                // initBottomSheet runs only when the dialog has no behavior yet. If behavior is
                // still null after that, the !! below throws.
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
        }
    }
}
