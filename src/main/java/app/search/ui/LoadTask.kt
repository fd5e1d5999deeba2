/*
 * Runs one of two setup steps for a UiController's search screen, picked by mode: 0 runs the
 * resume path, and any other value runs the path that wires up views and starts the engine. The
 * second path must have run first. It assigns controller.searchContainer, which the resume path
 * dereferences with !!, and it may assign controller.imeAnimation, which the resume path toggles.
 * The resume path records analytics events and, while the overlay is shown, applies a window blur
 * or an opaque background. Once ActivityStarter reports ready, it also queues deferred tasks and
 * an engine check. Both paths return true, and exceptions propagate to the caller.
 */
package app.search.ui

import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Trace
import android.text.TextUtils
import android.util.Log
import android.view.SurfaceControl
import android.view.View
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.activity.ActivityHost
import app.cache.base.InstallationIds
import app.cache.base.SearchEvent
import app.cache.base.HotLaunchGaptimeEvent
import app.capability.NlpManager
import app.config2.CommonUtils
import app.config2.SystemUtil
import app.delegate.TaggedDelegate
import app.dispatch4.DispatchTask
import app.feed.NewsDefaults
import app.finder.startup.AppContext
import app.finder2.SearchConfig
import app.finder5.AppFinder
import app.finder5.FinderHolder
import app.jsengine.EngineValidCheck
import app.privacy.StartupTask
import app.search.SsmlImportTask
import app.search.animation.SearchBarAnimator
import app.search.animation.SearchInsetsCallback
import app.search.config2.SearchPrefs
import app.search.score.SearchScoreManager
import app.thread2.ThreadPools
import app.util7.AppUtils
import app.util7.DelayConfig
import app.util7.StartupFlags
import com.mi.appfinder.R
import com.mi.appfinder.ui.globalsearch.SearchContainerView
import com.mi.appfinder.ui.globalsearch.searchBar.SearchBar
import com.xiaomi.onetrack.MiscHelpers
import device.DeviceVersionInfo
import starter.ActivityStarter
import app.overlay.OverlayManager
import service.GlobalSearchService
import service.SearchType
import app.registry.ServiceRegistry
import logging.Logger

/**
 * Implements () -> Boolean, so an instance can be passed wherever a Boolean-returning function is
 * expected and is run by invoking it.
 */
class LoadTask(val controller: UiController, val mode: Int) : () -> Boolean {
    override operator fun invoke(): Boolean {
        when (mode) {
            0 -> {
                // The s_search event carries a snapshot of the search preferences at this moment.
                // exper_id is passed as returned, and the other values are converted to strings
                // first.
                val suggestionLoader = SearchEvent("s_search")
                suggestionLoader.putParam(
                    "s_search_hint_switch",
                    SearchPrefs.getSearchHintSwitch().toString()
                )
                suggestionLoader.putParam(
                    "best_match_wait_time",
                    SearchPrefs.getBestMatchWaitTime().toString()
                )
                suggestionLoader.putParam("exper_id", SearchPrefs.getHintExperId())
                suggestionLoader.putParam(
                    "searchbox_location",
                    SearchPrefs.getSearchboxLocation().toString()
                )
                suggestionLoader.putParam(
                    "real_searchbox_location",
                    SearchPrefs.getRealSearchboxLocation().toString()
                )
                suggestionLoader.updateOnMainThread()
                // controller.imeAnimation is assigned only by the other path, and only when the
                // real search box location equals "2".
                controller.toggleImeAnimation()
                // The !! throws NullPointerException if the other path has not yet assigned
                // searchContainer.
                controller.searchContainer!!.refreshContent()
                // A gap is reported only when a launch time was recorded and the clock has not
                // moved behind it. For example, lastTime 1000 and now 1500 report gaptime "500".
                // Resetting lastTime to 0 means each recorded time is reported once, while a time
                // in the future is kept for a later call.
                if (HotLaunchGaptimeEvent.lastTime != 0L && System.currentTimeMillis() >= HotLaunchGaptimeEvent.lastTime) {
                    val gapTime = System.currentTimeMillis() - HotLaunchGaptimeEvent.lastTime
                    val gapEvent = HotLaunchGaptimeEvent("hot_launch_gaptime")
                    gapEvent.putParam("gaptime", gapTime.toString())
                    gapEvent.updateOnMainThread()
                    HotLaunchGaptimeEvent.lastTime = 0L
                }
                // searchType switches to GlobalSearch only when the registry holds a
                // GlobalSearchService; otherwise it keeps its current value.
                if ((ServiceRegistry.services[GlobalSearchService::class.java] as GlobalSearchService?) != null) {
                    SearchConfig.searchType = SearchType.GlobalSearch
                }
                val instance = OverlayManager.getInstance()
                // The blur or fallback background is applied only while the overlay is shown and
                // its stateCode is 3; otherwise this call leaves the container background
                // untouched.
                if (instance.overlayShown && instance.stateCode == 3) {
                    Log.d("UiController", "onResume: overlay opened")
                    val activity = (controller.themeWrapper as ActivityHost).window
                    val container: View = controller.searchContainer!!
                    // The same value is the blur radius in every path below, and scaled, it is the
                    // blur scale ratio.
                    val premiumBlurRadius: Int = DelayConfig.delayMs
                    MiscHelpers.logValue(premiumBlurRadius, "doPremiumBlurTransition:", "AdvanceMaterialUtil")
                    val initialized = AppFinder.initialized
                    val context = FinderHolder.instance.getContext()
                    val startupFlags = StartupFlags.startupFlag
                    // Falls back to an opaque background when no blur path applies
                    run blur@{
                        // Tablets and foldables skip every blur path and get the opaque
                        // background.
                        if (!DeviceVersionInfo.isPad() && !DeviceVersionInfo.isFoldable()) {
                            var miuiVersionCode = 0
                            try {
                                // The version property is parsed as an Int. An empty value, or one
                                // whose toInt throws, leaves 0, which leads to the opaque
                                // background.
                                val versionCode = SystemUtil.getSystemProperty("ro.miui.ui.version.code", "")
                                if (!TextUtils.isEmpty(versionCode)) {
                                    miuiVersionCode = versionCode.toInt()
                                }
                            } catch (e: Exception) {
                            }
                            if (miuiVersionCode > 13) {
                                val sdkInt = Build.VERSION.SDK_INT
                                // Three blur paths are tried by API level, newest first. Each one
                                // returns before the opaque fallback; only the one below API 31
                                // falls through to it when its reflective calls throw.
                                if (sdkInt >= 34) {
                                    val decorView = activity.decorView
                                    try {
                                        // The trace section is closed in finally, so it ends even
                                        // when a reflective call throws.
                                        Trace.beginSection("blurScaleRatio")
                                        // Hidden ViewRootImpl / SurfaceControl APIs are reached via reflection
                                        val viewRootImpl = View::class.java.getMethod("getViewRootImpl")
                                            .invoke(decorView)
                                        // If getViewRootImpl returns null, the !! throws
                                        // NullPointerException, which the catch below prints.
                                        val surfaceControl = viewRootImpl!!.javaClass
                                            .getMethod("getSurfaceControl").invoke(viewRootImpl) as SurfaceControl?

                                        val transaction = SurfaceControl.Transaction()

                                        // The ratio is 0.002 of the radius: a radius of 100 gives
                                        // 0.2, and a radius of 0 gives 0.
                                        val blurScaleRatio = premiumBlurRadius * 0.002f
                                        Log.i(
                                            "QSB.BlurTransition",
                                            "blurWindow: transaction : " + transaction + ", sc : " + surfaceControl + " radiusF : " + blurScaleRatio
                                        )

                                        if (sdkInt >= 33) {
                                            val setBlurScaleRatio = transaction.javaClass.getMethod(
                                                "setBlurScaleRatio",
                                                SurfaceControl::class.java,
                                                Float::class.javaPrimitiveType
                                            )
                                            setBlurScaleRatio.invoke(transaction, surfaceControl, blurScaleRatio)
                                        }

                                        val setBackgroundBlurRadius = transaction.javaClass.getMethod(
                                            "setBackgroundBlurRadius",
                                            SurfaceControl::class.java,
                                            Int::class.javaPrimitiveType
                                        )
                                        // The setters only record changes in the transaction, and
                                        // apply() below submits them together.
                                        setBackgroundBlurRadius.invoke(transaction, surfaceControl, premiumBlurRadius)

                                        transaction.apply()

                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    } finally {
                                        Trace.endSection()
                                    }
                                    // Runs whether or not the reflective surface calls succeeded,
                                    // so this path still sets the window's blur radius and never
                                    // reaches the fallback.
                                    activity.setBackgroundBlurRadius(premiumBlurRadius)
                                    return@blur
                                }
                                if (sdkInt >= 31) {
                                    Log.i(
                                        "QSB.BlurTransition",
                                        "using window blur window" + activity.toString() + " radius:" + premiumBlurRadius
                                    )
                                    // The blurred window covers the whole screen.
                                    activity.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                                    // FLAG_BLUR_BEHIND asks the system to blur what lies behind
                                    // this window; the radius is then set on the layout parameters
                                    // through setBlurBehindRadius.
                                    activity.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
                                    if (sdkInt > 30) {
                                        try {
                                            val attributes = activity.attributes
                                            val declaredMethod2 =
                                                WindowManager.LayoutParams::class.java.getDeclaredMethod(
                                                    "setBlurBehindRadius", Int::class.javaPrimitiveType
                                                )
                                            declaredMethod2.isAccessible = true
                                            declaredMethod2.invoke(attributes, premiumBlurRadius)
                                            // Writing the attributes back through the window is
                                            // what dispatches the changed radius to the window
                                            // manager.
                                            activity.attributes = attributes
                                            Logger.debug(
                                                "QSB.BlurTransition",
                                                "set window blur radius successful"
                                            )
                                        } catch (e: Exception) {
                                            // A failure here is only printed. The path still
                                            // returns, keeping the flag and full-screen layout
                                            // without the custom radius.
                                            e.printStackTrace()
                                        }
                                    }
                                    return@blur
                                }
                                // The surface control and the radius are collected in an array and
                                // spread into invoke, matching the
                                // setBackgroundBlurRadius(SurfaceControl, int) signature.
                                val blurArgs = arrayOfNulls<Any>(2)
                                val decorView = activity.decorView
                                try {
                                    Log.d("QSB.BlurTransition", "blurWindow: ")
                                    val viewRootImpl = View::class.java.getMethod("getViewRootImpl")
                                        .invoke(decorView)
                                    blurArgs[0] = viewRootImpl!!.javaClass.getMethod("getSurfaceControl")
                                        .invoke(viewRootImpl) as SurfaceControl?
                                    val transaction = SurfaceControl.Transaction()
                                    val setBackgroundBlurRadius = transaction.javaClass.getMethod(
                                        "setBackgroundBlurRadius",
                                        SurfaceControl::class.java,
                                        Int::class.javaPrimitiveType
                                    )
                                    blurArgs[1] = premiumBlurRadius
                                    setBackgroundBlurRadius.invoke(transaction, *blurArgs)
                                    transaction.apply()
                                    // Because the return comes only after apply(), any exception
                                    // above leads to the opaque fallback instead.
                                    return@blur
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        // Reached only when no blur path ran: on tablets, on foldables, when
                        // the UI version code is 13 or lower, or when the path below API 31 failed.
                        container.background = ColorDrawable(
                            context.getColor(
                                R.color.container_background_drawable_open
                            )
                        )
                    }
                }
                // The DispatchTask is posted on the main handler with a 500 ms delay, so it runs
                // after this call has returned rather than inside it.
                if (ActivityStarter.isReady()) {
                    AppFinder.mainHandler.postDelayed(
                        DispatchTask(controller, 5),
                        500L
                    )
                    ThreadPools.ioExecutor.execute(
                        StartupTask(10)
                    )

                    // Engine validity is checked only when the view model exists, the personalized
                    // sort switch is on and the engine is ready. Each skipped case logs its reason
                    // under the view model's tag.
                    val viewModel = controller.viewModel
                    if (viewModel != null) {
                        val scoreManager = SearchScoreManager
                        val personalizedSwitch = SearchPrefs.isPersonalizedSortSwitchOn()
                        val tag = viewModel.tag
                        if (!personalizedSwitch) {
                            Logger.info(tag, "checkEngineValid: personalized sort switch is off")
                        } else if (!viewModel.engineReady) {
                            Logger.info(tag, "checkEngineValid: engine is not init")
                        } else {
                            // The check is launched in viewModelScope on Dispatchers.IO, so it
                            // runs off the main thread and is cancelled when the view model is
                            // cleared.
                            viewModel.viewModelScope.launch(Dispatchers.IO) { EngineValidCheck(viewModel).check() }
                        }
                    }
                    controller.registerNlpListener()
                    val helper = controller.helper
                    // The SSML import is queued on the CPU executor only when the controller has a
                    // helper; with none, it is skipped without logging.
                    if (helper != null) {
                        ThreadPools.cpuExecutor.execute(
                            SsmlImportTask(16, NlpManager.instance, helper)
                        )
                    }
                }
                return true
            }
            else -> {
                CommonUtils.initLocale()
                AppUtils.updateDarkMode(controller.context)
                val themeWrapper = controller.themeWrapper
                // The cast throws ClassCastException if the host's content view is not a
                // SearchContainerView. This assignment is what the mode 0 path relies on.
                controller.searchContainer = ((themeWrapper as ActivityHost).contentView as SearchContainerView)
                // Registers this controller with the OverlayManager singleton, the same instance
                // the mode 0 path reads for overlayShown and stateCode.
                OverlayManager.getInstance().uiController = controller
                NewsDefaults.lastClickTime = System.currentTimeMillis()
                InstallationIds.globalInstallId = null
                InstallationIds.getGlobalInstallId(AppContext.application)
                val decorView = (themeWrapper as ActivityHost).window.decorView
                val dispatchAdapter = com.google.firebase.components.MultiKindInsetsListener(24)
                // ViewCompat keeps one apply-insets listener per view, so this replaces any
                // listener set earlier on the decor view.
                ViewCompat.setOnApplyWindowInsetsListener(decorView, dispatchAdapter)
                // TaskRunnable runs on the IO executor, so it may still be running while the rest
                // of this path continues on the calling thread.
                ThreadPools.ioExecutor.execute(
                    TaskRunnable(controller, 0)
                )
                // If the search box has never been clicked and the two locations differ, the real
                // location is overwritten with the configured one. The flag defaults to false when
                // absent. For example, configured "2" and real "1" leave real "2". Once the flag
                // is true, the real location is no longer synced here.
                if (!(SearchPrefs.getPrefs().sharedPreferences as SharedPreferences)
                        .getBoolean("search_box_first_clicked", false) && SearchPrefs.getSearchboxLocation() != SearchPrefs.getRealSearchboxLocation()
                ) {
                    val searchboxLocation = SearchPrefs.getSearchboxLocation()
                    SearchPrefs.getPrefs().putString("real_searchbox_location", searchboxLocation)
                }
                // Runs after the sync above, so a location copied in just now enables the animator
                // in this same call. Any other value leaves imeAnimation unassigned by this path.
                if (SearchPrefs.getRealSearchboxLocation() == "2") {
                    val searchBar: SearchBar = controller.searchContainer!!.searchBar

                    // One SearchBarAnimator instance serves as the controller's IME animation, the
                    // insets animation callback's target and the apply-insets delegate.
                    val searchBarAnimator = SearchBarAnimator(searchBar, controller)
                    controller.imeAnimation = searchBarAnimator
                    val msb = SearchInsetsCallback(searchBarAnimator)
                    ViewCompat.setWindowInsetsAnimationCallback(searchBar, msb)
                    ViewCompat.setOnApplyWindowInsetsListener(searchBar, TaggedDelegate(searchBarAnimator, 11))
                    controller.searchContainer!!.setImeiAnimation(controller.imeAnimation)
                }
                // initEngine is called on every pass of this path, whatever the search box
                // location.
                controller.initEngine()
                return true
            }
        }
    }
}
