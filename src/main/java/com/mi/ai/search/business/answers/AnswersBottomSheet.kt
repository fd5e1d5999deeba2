/*
 * Shows a modal bottom sheet listing WebpageInfo items in a RecyclerView over a dimming overlay,
 * with both views attached directly to an Activity's decor view. The constructor inflates the
 * layout and leaves the BottomSheetBehavior hidden and not draggable. show() attaches the overlay
 * and the sheet, then collapses the sheet to peekHeight; hide() detaches both. The behavior's
 * callback calls hide() whenever the sheet reaches STATE_HIDDEN. show() saves the status bar color
 * before making it transparent, and hide() restores it, so the two calls must be paired.
 */
package com.mi.ai.search.business.answers

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.dispatch3.DispatchHolder
import com.mi.ai.search.business.answers.bean.WebpageInfo
import app.ad.ConsumingTouchListener

class AnswersBottomSheet(@JvmField val context: Context) {
    val adapter = WebpageListAdapter(this)
    @JvmField
    val cancelable: Boolean = true
    val peekHeight: Int
    val rootView: View
    val headerView: View?
    val closeButton: ImageView
    @JvmField
    val recyclerView: RecyclerView
    var sheetBehavior: BottomSheetBehavior<ConstraintLayout>? = null
    var overlayView: View? = null
    @JvmField
    var shown: Boolean = false
    @JvmField
    var backKeyListener: DispatchHolder? = null
    var savedStatusBarColor: Int? = null

    init {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        // Sheet height is 80% of the display height in pixels, for example 2400 * 0.8 = 1920.
        // show() also uses this value as the sheet's fixed layout height.
        peekHeight = (size.y * 0.8).toInt()
        val slop = ViewConfiguration.get(context).scaledTouchSlop
        // The layout is inflated with no parent, so show() must supply LayoutParams when it adds
        // the view to the decor view.
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_webpage_list_sheet, null)
        headerView = rootView.findViewById(R.id.header)
        closeButton = rootView.findViewById(R.id.close_button)

        // RecyclerView setup
        recyclerView = rootView.findViewById(R.id.search_result_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(AnswersLayoutListener(this, 1))
        recyclerView.setOnTouchListener(TouchListener(this, 2))

        // BottomSheetBehavior setup
        sheetBehavior = BottomSheetBehavior.from(rootView.findViewById<ConstraintLayout>(R.id.container))
        // The sheet starts hidden and cannot be dragged, so its state changes only through show()
        // and hide().
        sheetBehavior?.setState(BottomSheetBehavior.STATE_HIDDEN)
        sheetBehavior?.setPeekHeight(peekHeight)
        sheetBehavior?.setHideable(true)
        sheetBehavior?.setDraggable(false)
        sheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(sheet: View, newState: Int) {
                // Any path to STATE_HIDDEN runs the full teardown in hide(), which detaches the
                // views, clears the key listener and restores the status bar.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    hide()
                }
            }

            override fun onSlide(sheet: View, slideOffset: Float) {
                // no-op
            }
        })

        closeButton.setOnClickListener(ActionClickListener(this, 0))
        headerView?.setOnTouchListener(null)
        rootView.setOnTouchListener(null)

        if (context is Activity) {
            // The listener is created only for Activity contexts, and show() installs a key
            // listener only when this field is non-null.
            backKeyListener = DispatchHolder(this, 23)
        }
    }

    /**
     * The list goes to the adapter's differ rather than through notify calls on the adapter.
     */
    fun submitItems(list: List<WebpageInfo>) {
        adapter.differ.submitList(list)
    }

    fun show() {
        // show() throws unless the sheet was built with an Activity context.
        val activity = context as? Activity
            ?: throw IllegalStateException("Context must be an Activity")
        val decorView = activity.window.decorView as? ViewGroup
            ?: throw NullPointerException("Could not find a valid decor view")

        // Save current status bar color once
        if (savedStatusBarColor == null) {
            try {
                savedStatusBarColor = activity.window.statusBarColor
            } catch (_: Exception) {
                savedStatusBarColor = null
            }
        }
        // Set current status bar color to transparent
        activity.window.statusBarColor = Color.TRANSPARENT

        // Prepare or reuse overlay view
        if (overlayView == null) {
            // hide() nulls overlayView, so every show() after a hide() builds a fresh overlay.
            overlayView = View(decorView.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                setBackgroundColor(Color.parseColor("#66000000"))
                isClickable = true
                isFocusable = true
                isFocusableInTouchMode = true
                // The overlay is clickable and consumes touches, so taps on the dimmed area stop
                // there and never reach the activity's content.
                setOnTouchListener(ConsumingTouchListener(1))
                setOnClickListener(ActionClickListener(this@AnswersBottomSheet, 1))
            }
        }

        (overlayView?.parent as? ViewGroup)?.removeView(overlayView)
        (rootView.parent as? ViewGroup)?.removeView(rootView)

        // Attach overlay if not already attached
        if (overlayView?.parent == null) {
            val overlayParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            decorView.addView(overlayView, overlayParams)
        }

        var notchHeight = 0
        val statusBarResId = context.resources
            .getIdentifier("status_bar_height", "dimen", "android")
        // A resource id of 0 means the dimen was not found, and notchHeight then stays 0.
        if (statusBarResId > 0) {
            notchHeight = context.resources.getDimensionPixelSize(statusBarResId)
        }

        var gestureLineHeight = 0
        val gestureResId = context.resources
            .getIdentifier("navigation_bar_height", "dimen", "android")
        // The setting defaults to 0 when absent. The bottom inset is applied only when the setting
        // is 0; otherwise the padding stays 0.
        if (gestureResId > 0 && Settings.Global.getInt(context.contentResolver, "hide_gesture_line", 0) == 0) {
            gestureLineHeight = context.resources.getDimensionPixelSize(gestureResId)
        }

        val sheetParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            peekHeight
        )
        // With BOTTOM gravity and a fixed height, the top margin keeps the sheet clear of the
        // status bar area.
        sheetParams.topMargin = notchHeight
        sheetParams.gravity = Gravity.BOTTOM

        // Clear the selected item
        val previousSelection = adapter.highlightedPosition
        // Each show() starts with no row highlighted, and the previously highlighted row is
        // rebound so it drops its highlight.
        adapter.highlightedPosition = -1
        if (previousSelection != -1) {
            adapter.notifyItemChanged(previousSelection)
        }
        adapter.notifyItemChanged(adapter.highlightedPosition)
        recyclerView.setPadding(0, 0, 0, gestureLineHeight)

        decorView.addView(rootView, sheetParams)

        val container = rootView.findViewById<ConstraintLayout>(R.id.container)
        // The behavior is fetched again after attaching, then collapsed so the sheet appears at
        // peekHeight.
        sheetBehavior = BottomSheetBehavior.from(container)
        sheetBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
        sheetBehavior?.setPeekHeight(peekHeight)
        sheetBehavior?.setHideable(true)
        sheetBehavior?.setDraggable(false)

        // Set elevations
        rootView.elevation = 20f
        overlayView?.elevation = 10f

        shown = true

        val activity2 = context as? Activity
        // The key listener is set only when backKeyListener exists, and hide() clears it again.
        if (activity2 != null && backKeyListener != null) {
            val rootView2 = activity2.window.decorView
            rootView2.setOnKeyListener(KeyListener(this, 1))
        }
    }

    /**
     * Every step checks for null or a missing parent, so hide() also runs when the views are
     * already detached.
     */
    fun hide() {
        // Hide the sheet
        sheetBehavior?.setState(BottomSheetBehavior.STATE_HIDDEN)

        shown = false

        val activity = context as? Activity
        if (activity != null) {
            activity.window.decorView.setOnKeyListener(null)
        }

        (overlayView?.parent as? ViewGroup)?.removeView(overlayView)
        overlayView = null

        (rootView.parent as? ViewGroup)?.removeView(rootView)

        // Restore status bar color if we changed it
        val act = context as? Activity
        // The color is restored only if show() saved it. The field is then cleared so the next
        // show() saves the current color again.
        if (act != null && savedStatusBarColor != null) {
            try {
                act.window.statusBarColor = savedStatusBarColor!!
            } catch (_: Exception) {
            }
            savedStatusBarColor = null
        }
    }
}
