/*
 * A search activity that owns one SearchLaunchHandler and forwards its lifecycle, key, back,
 * intent and permission events to it. onCreate builds the handler, registers a fullscreen-state
 * receiver, runs the first query, puts the container into its resting animation state and calls
 * onSetup. onStart publishes the handler to OverlayManager, and onDestroy unregisters what the
 * container, the result page and the handler registered, then clears that published handler. Every
 * lifecycle method after onCreate dereferences controller with !!, so each of them depends on
 * onCreate having run first. onResume also sets the status bar mode from the wallpaper and posts a
 * one-time delayed start.
 */
package com.mi.appfinder.ui.globalsearch

import app.activity2.SimpleBaseActivity
import android.app.Activity
import android.app.Dialog
import android.app.WallpaperColors
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import android.content.pm.PackageManager
import androidx.lifecycle.ViewModelStoreOwner
import app.search.animation.SearchContainerHolder
import app.bridge.CallbackBridge
import com.mi.appfinder.R
import com.mi.appfinder.ui.globalsearch.overlay.SearchOverlayWindow
import com.mi.appfinder.ui.globalsearch.searchPage.SearchResultPage
import com.mi.appfinder.ui.globalsearch.searchPage.widget.WidgetManager
import com.mi.appfinder.ui.globalsearch.view.animation.OS3AnimationStrategy
import app.util7.DelayConfig
import app.dispatch3.SystemEventReceiver
import app.activity.ActivityHost
import logging.Logger
import miuix.animation.Folme
import miuix.animation.FolmeStyle
import miuix.animation.property.ViewProperty
import miuix.autodensity.AutoDensityAware
import app.overlay.OverlayManager
import app.perf.PerformanceTracker
import app.permission2.PermissionResultListener
import app.search.config2.SearchPrefs
import app.quicksettings.QuickSettingsManager
import registry.ListenerRegistry
import searchlaunch.DelayedStartTask
import app.search8.SearchLaunchHandler
import app.search.ui.LoadTask
import app.search.ui.UiController
import statusbar.StatusBarHelper
import app.thread2.ThreadPools
import viewtree.PreDrawListener
import java.lang.ref.Reference
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap

open class SearchActivity : SimpleBaseActivity(), AutoDensityAware, ActivityHost {
    /**
     * Holds the handler created in onCreate; it is also what getPermissionHelper returns.
     */
    @JvmField
    var controller: SearchLaunchHandler? = null

    /**
     * Immersive mode is switched on at construction, before any lifecycle callback runs.
     */
    init {
        this.immersiveEnabled = true
    }

    final override fun getContext(): Context {
        return this
    }

    final override fun getViewModelStore2(): ViewModelStoreOwner {
        return this
    }

    final override fun getPermissionHelper(): UiController? {
        return this.controller
    }

    final override fun requestPermissions(
        permissions: Array<String>,
        requestCode: Int,
        listener: PermissionResultListener
    ) {
        // set once any permission still has to be asked for
        var z = false
        // For ["a","b"] with only "a" granted, z is false after "a" and true after "b". Once z is
        // true it stays true, because !z fails. An empty array leaves z false.
        for (str in permissions) {
            z = if (!z && ContextCompat.checkSelfPermission(this, str) == PackageManager.PERMISSION_GRANTED) {
                false
            } else {
                true
            }
        }
        if (z) {
            ActivityCompat.requestPermissions(this, permissions, requestCode)
        } else {
            // When nothing needs asking, the listener gets an all-zero result array, which equals
            // PERMISSION_GRANTED (0) for each entry, plus true as the last argument. The system
            // callback path passes false instead.
            listener.onRequestPermissionsResult(
                permissions,
                IntArray(permissions.size),
                true
            )
        }
    }

    final override fun setAllowSwipe(allowSwipe: Boolean) {
        super.finish()
    }

    /**
     * Inflates the search layout and returns its main container as the content view.
     */
    final override fun getContentView(): View? {
        Log.d("SearchActivity", "setUpContentView:")
        setContentView(R.layout.activity_searchcontroller)
        return findViewById(R.id.main_search_container)
    }

    public final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The handler sees each result only after the base class has processed it.
        this.controller!!.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * super is not called, so back handling is left entirely to the handler's clear-or-back logic.
     */
    final override fun onBackPressed() {
        this.controller!!.handleClearOrBack()
    }

    public final override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // pendingFlag starts true so that the first onResume posts the delayed start;
        // inputRequested starts false so that this resume does not move the task to the back.
        val searchLaunchHandler = SearchLaunchHandler(this)
        searchLaunchHandler.pendingFlag = true
        searchLaunchHandler.sessionHandle = null
        searchLaunchHandler.inputRequested = false
        this.controller = searchLaunchHandler
        val controller = searchLaunchHandler
        Logger.info("UiController", " onCreate")
        // Cold-start timing wraps a LoadTask with mode 1 here, while onResume uses mode 0.
        PerformanceTracker.measureColdStart(
            "activity_create",
            "",
            LoadTask(controller, 1)
        )
        val receiver = SystemEventReceiver(
            controller,
            6
        )
        // The receiver is kept on the handler as searchSession so that onDestroy can unregister
        // it.
        controller.searchSession = receiver
        val intentFilter = IntentFilter("com.miui.fullscreen_state_change")
        // The broadcast may come from outside this app.
        controller.context.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED)
        val context = controller.themeWrapper as ActivityHost
        // The launching intent is handled as the first query, with true as the second argument;
        // later intents arrive through onNewIntent.
        controller.handleQuery(context.getIntent(), true)
        controller.searchContainer!!.viewTreeObserver.addOnPreDrawListener(
            PreDrawListener(controller, 1)
        )
        // The bridge is created only when both the container and the window exist; otherwise the
        // animation setup below is skipped.
        if (controller.searchContainer != null && context.getWindow() != null) {
            controller.sessionHandle = CallbackBridge(
                controller.searchContainer!!,
                context.getWindow(),
                1
            )
        }
        val bridge: CallbackBridge? = controller.sessionHandle
        if (bridge != null) {
            bridge.initAnimation()
            val os3AnimationStrategy = controller.sessionHandle!!.target as OS3AnimationStrategy
            Log.d("OS3AnimationStrategy", "releaseTouchEnterNoAnimation:")
            os3AnimationStrategy.ready = false
            val view: SearchContainerView? = os3AnimationStrategy.searchContainer
            if (view != null) {
                val folmeStyle: FolmeStyle = Folme.use(view).state()
                // Snaps the container to its resting state (no offset, scale 1, fully opaque)
                // without animating, after marking the strategy as not ready.
                folmeStyle.setTo(
                    ViewProperty.TRANSLATION_Y,
                    0.0f,
                    ViewProperty.SCALE_X,
                    1.0f,
                    ViewProperty.SCALE_Y,
                    1.0f,
                    ViewProperty.ALPHA,
                    1.0f
                )
            }
            // The strategy's blurRadius property is set directly to DelayConfig.delayMs.
            Folme.use(os3AnimationStrategy).setTo("blurRadius", DelayConfig.delayMs)
        }
        // The launch source is recorded from the same intent before onSetup runs.
        SearchLaunchHandler.updateLaunchedFrom(context.getIntent())
        controller.onSetup()
        // The search screen shows no action bar.
        supportActionBar?.hide()
    }

    public final override fun onDestroy() {
        super.onDestroy()
        // Container-level cleanup runs first (preference listeners, result page, bar animator),
        // then handler-level cleanup (registry, dialog, animator, receiver, overlay slot).
        val uiController2 = this.controller!!
        val containerView: SearchContainerView? = uiController2.searchContainer
        if (containerView != null) {
            if (containerView.prefsListener != null) {
                (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences)
                    .unregisterOnSharedPreferenceChangeListener(containerView.prefsListener)
            }
            // The result page is detached from its adapter, the widget-view cache, its data source
            // and its quick-settings manager.
            val resultPage: SearchResultPage? = containerView.resultPage
            if (resultPage != null) {
                val adapter = resultPage.adapter
                if (adapter != null) {
                    adapter.unregisterAdapterDataObserver(resultPage.dataObserver)
                }
                WidgetManager.getInstance()
                // The widget cache is reached through the class rather than an instance, so
                // destroying this activity empties it for every holder of WidgetManager.
                val cachedViews: ConcurrentHashMap<*, *> = WidgetManager.cache
                if (!cachedViews.isEmpty()) {
                    cachedViews.clear()
                    Logger.debug("WidgetManager", "clear cached widget views")
                }
                val dataSource = resultPage.dataSource
                if (dataSource != null) {
                    val dataListener = resultPage.dataListener
                    val listenerHub = dataSource.listenerHub
                    // The removal holds the set's own monitor, so it cannot interleave with other
                    // code that changes the set under that lock.
                    synchronized(listenerHub.listeners as LinkedHashSet<*>) {
                        (listenerHub.listeners as LinkedHashSet<Any?>).remove(dataListener)
                    }
                }
                val ref: Reference<*>? = resultPage.managerRef
                // The manager is held through a Reference; if the referent is already gone, all of
                // the manager's cleanup is skipped.
                val manager = ref?.get() as QuickSettingsManager?
                if (manager != null) {
                    val managerContext: Context = manager.context
                    // unregisterReceiver throws IllegalArgumentException for a receiver that is
                    // not registered. Each of the three receivers is therefore unregistered in its
                    // own try, and a missing one does not stop the rest.
                    try {
                        managerContext.unregisterReceiver(manager.primaryReceiver)
                    } catch (e: IllegalArgumentException) {
                        // receiver was not registered
                    }
                    try {
                        managerContext.unregisterReceiver(manager.secondaryReceiver)
                    } catch (e: IllegalArgumentException) {
                        // receiver was not registered
                    }
                    try {
                        managerContext.unregisterReceiver(manager.tertiaryReceiver)
                    } catch (e: IllegalArgumentException) {
                        // receiver was not registered
                    }
                    val broadcastMonitor = manager.monitor
                    if (broadcastMonitor != null) {
                        // registered is reset only when an actual receiver was unregistered; the
                        // listener list is cleared either way.
                        if (broadcastMonitor.registered) {
                            val monitorReceiver = broadcastMonitor.receiver as SystemEventReceiver?
                            if (monitorReceiver != null) {
                                try {
                                    (broadcastMonitor.context as Context).unregisterReceiver(monitorReceiver)
                                } catch (e: IllegalArgumentException) {
                                    // receiver was not registered
                                }
                                broadcastMonitor.registered = false
                            }
                        }
                        (broadcastMonitor.listeners as ArrayList<*>).clear()
                    }
                    val resourceHolder = manager.resourceHolder
                    if (resourceHolder != null) {
                        resourceHolder.release()
                    }
                    manager.entries.clear()
                    manager.callbacks.clear()
                    // Clearing managerRef makes any later pass over this page skip the manager.
                    resultPage.managerRef = null
                }
            }
            val barAnimator = containerView.barAnimator
            if (barAnimator != null) {
                barAnimator.release()
                containerView.barAnimator!!.listener = null
            }
            (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences)
                .unregisterOnSharedPreferenceChangeListener(containerView)
        }
        val registry = ListenerRegistry.instance
        val registryListener = uiController2.registryListener
        registry.listeners.remove(registryListener)
        val dialog: Dialog? = uiController2.dialog
        // The dialog is dismissed and dropped only while it is showing; a hidden dialog keeps its
        // reference.
        if (dialog != null && dialog.isShowing) {
            uiController2.dialog!!.dismiss()
            uiController2.dialog = null
        }
        val controllerAnimator = uiController2.barAnimator
        if (controllerAnimator != null) {
            controllerAnimator.release()
        }
        if (uiController2.searchSession != null) {
            // Here any exception is caught and logged, not only IllegalArgumentException as with
            // the manager's receivers.
            try {
                (uiController2.themeWrapper as ActivityHost).getContext()
                    .unregisterReceiver(uiController2.searchSession!!)
            } catch (e: Exception) {
                Logger.error("SearchActivityController", e)
            }
        }
        // The slot filled in onStart is cleared only when it holds a SearchLaunchHandler; the test
        // is by type, not by identity with this activity's handler.
        if (OverlayManager.getInstance().searchController is SearchLaunchHandler) {
            Log.i("UiController", "setSearchController(null)")
            OverlayManager.getInstance().searchController = null
        }
    }

    final override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Every key-up code reaches the handler first, and the return value still comes from the
        // default handling.
        this.controller!!.handleDeleteKey(keyCode)
        return super.onKeyUp(keyCode, event)
    }

    public final override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The intent is forced non-null with !!, so a null intent throws here.
        this.controller!!.onNewIntent(intent!!)
    }

    public final override fun onPause() {
        super.onPause()
        this.controller!!.onPauseSearch()
        val containerView = SearchContainerHolder.containerView
    }

    final override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The stored callback is removed as it is delivered, so each request code fires at most
        // once; an unknown code is ignored.
        val remove = this.controller!!.callbacks.remove(requestCode)
        if (remove != null) {
            remove.onRequestPermissionsResult(permissions, grantResults, false)
        }
    }

    public final override fun onResume() {
        super.onResume()
        try {
            val wallpaperColors: WallpaperColors? =
                WallpaperManager.getInstance(this).getWallpaperColors(WallpaperManager.FLAG_SYSTEM)
            // The mode is set only on API 31 and up. Any exception from the wallpaper lookup is
            // logged, and the rest of onResume still runs.
            if (wallpaperColors != null && Build.VERSION.SDK_INT >= 31) {
                // hint bit 1: the wallpaper supports dark text
                StatusBarHelper.setStatusBarMode(this, (wallpaperColors.colorHints and 1) == 1)
            }
        } catch (e: Exception) {
            Logger.warn(
                "SearchActivity",
                "setStatusBarMode error, e=" + e
            )
        }
        val searchLaunchHandler2 = this.controller!!
        searchLaunchHandler2.paused = false
        // Resume timing is recorded with the handler's class name as the detail and a LoadTask in
        // mode 0.
        PerformanceTracker.measureColdStart(
            "activity_resume",
            SearchLaunchHandler::class.java.simpleName,
            LoadTask(searchLaunchHandler2, 0)
        )
        // The flag is cleared only when the handler's context is an Activity; otherwise the task
        // is not moved and the request stays pending for the next resume.
        if (searchLaunchHandler2.inputRequested) {
            val handlerContext = searchLaunchHandler2.context
            if (handlerContext is Activity) {
                handlerContext.moveTaskToBack(true)
                searchLaunchHandler2.inputRequested = false
            }
        }
        // pendingFlag is true only from onCreate until this point, so the start task is posted 500
        // ms later on the first resume after each create.
        if (searchLaunchHandler2.pendingFlag) {
            ThreadPools.mainHandler.handler.postDelayed(
                DelayedStartTask(searchLaunchHandler2, 0),
                500
            )
            searchLaunchHandler2.pendingFlag = false
        }
    }

    public final override fun onStart() {
        super.onStart()
        // The handler is published on every start, and onDestroy removes it again; the overlay
        // window, if one exists, is also told to allow swipes.
        OverlayManager.getInstance().searchController = this.controller
        val searchOverlayWindow = OverlayManager.getInstance().overlayWindow as SearchOverlayWindow?
        searchOverlayWindow?.setAllowSwipe(true)
    }

    public final override fun onStop() {
        super.onStop()
        this.controller!!.onResumeSearch()
    }

    final override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }
}
