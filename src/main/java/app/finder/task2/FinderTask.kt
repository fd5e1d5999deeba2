/*
 * FinderTask is a callable whose kind picks one of three jobs. Kind 0 builds a FinderActivity's
 * screen: search container, state manager, menu icon, package broadcast receiver and insets
 * handling. Kind 1 checks a camera's stream use cases against a list of surface configs. Any other
 * kind hands a File to a FileJob's handler. The types of target and payload depend on kind, so a
 * caller that pairs them wrongly gets a ClassCastException from the casts. Kinds 0 and 1 return a
 * Boolean; the file job returns Unit.
 */
package app.finder.task2

import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import cameracore.SurfaceConfigEntry
import com.mi.appfinder.ui.drawer.FinderActivity
import com.mi.appfinder.ui.drawer.search.AppsSearchContainerLayout
import app.finder4.FinderStateManager
import app.search.config2.FinderConfig
import app.dispatch4.BranchState
import app.search.config2.SearchPrefs
import files.FileJob
import app.tracking.ActionConsumer
import app.dispatch2.SwitchDispatcher
import app.memory.ActionClickListener
import logging.Logger
import app.dispatch3.SystemEventReceiver
import search.SearchTextWatcher
import shared.CameraInfoHolder
import viewcompat.ViewCompatHelper
import java.io.File
import java.lang.ref.WeakReference

class FinderTask(val kind:Int,val target:Any,val payload:Any?) : () -> Any {
    override fun invoke():Any{
        when (kind) {
            in intArrayOf(0) -> {
                // Sets up the finder screen while the activity is being created
                val bundle = payload as Bundle?
                val activity = target as FinderActivity
                // Window style is applied from the saved Bundle before the content view is
                // inflated.
                activity.applyWindowStyle(bundle)
                activity.setContentView(2131623972)
                Logger.info("FinderActivity", "onCreate()")
                activity.readIntentExtras(activity.intent)
                val searchLayout = activity.findViewById<AppsSearchContainerLayout>(2131428009)
                activity.searchLayout = searchLayout
                // The same container is stored in two fields; the rest of this setup reads it
                // through mainSearchLayout.
                activity.mainSearchLayout = searchLayout
                // The state manager must exist before the goToState call below, which reaches it
                // through videoHolder.
                activity.videoHolder = FinderStateManager(activity, activity.spanCount)
                val container = activity.mainSearchLayout!!
                // A WeakReference keeps the container from holding the activity strongly; setup
                // runs only after this reference and the watcher are assigned.
                container.activityRef = WeakReference(activity)
                container.searchTextWatcher = SearchTextWatcher()
                container.setup()
                val menuButton = activity.findViewById<ImageView>(2131427689)
                activity.iconView = menuButton
                menuButton.setOnClickListener(ActionClickListener(activity, 6))
                // The branch state and the icon's visibility are set only when search home is
                // supported. The state is GUIDE_STATE while prefs still ask for the guide page,
                // otherwise NONE_STATE.
                if (FinderConfig.isSearchHomeSupported()) {
                    activity.videoHolder?.goToState(if (SearchPrefs.isNeedShowGuidePage()) BranchState.GUIDE_STATE else BranchState.NONE_STATE)
                    activity.iconView?.visibility = View.VISIBLE
                }
                // Package added and removed broadcasts are routed to an ActionConsumer with code
                // 9; the receiver is kept on the activity.
                val receiver = SystemEventReceiver(1, ActionConsumer(activity, 9), false)
                activity.receiver = receiver
                receiver.register(activity, "package", "android.intent.action.PACKAGE_ADDED",
                        "android.intent.action.PACKAGE_REMOVED")
                val decorView = activity.window.decorView
                decorView.setBackgroundColor(activity.getColor(2131100022))
                ViewCompatHelper.setOnApplyInsetsListener(decorView, SwitchDispatcher(29))
                return true
            }
            1 -> {
                // True only when the camera supports the stream use case of every surface config
                val holder = target as CameraInfoHolder
                val characteristicsCompat = holder.characteristicsCompat
                val surfaceConfigs = payload as List<*>
                // SCALER_AVAILABLE_STREAM_USE_CASES exists only from API 33. On older devices, or
                // when the key is null or empty, the result is false.
                if (Build.VERSION.SDK_INT >= 33) {
                    val useCases = characteristicsCompat.get(CameraCharacteristics.SCALER_AVAILABLE_STREAM_USE_CASES)
                    if (useCases != null && useCases.isNotEmpty()) {
                        val useCaseSet = HashSet<Long>()
                        for (useCase in useCases) {
                            useCaseSet.add(useCase)
                        }
                        // For example, if the camera lists {0, 1}, configs using 1 and 1 give true
                        // and a config using 3 gives false. An empty config list with a non-empty
                        // use case set gives true.
                        for (config in surfaceConfigs) {
                            if (!useCaseSet.contains((config as SurfaceConfigEntry).spec.streamUseCase)) {
                                return false
                            }
                        }
                        return true
                    }
                }
                return false
            }
            else -> {
                (target as FileJob).handler.accept(payload as File)
            }
        }
        // Only the file-job branch reaches this line, because the other two branches return
        // earlier.
        return Unit
        
    }
}
