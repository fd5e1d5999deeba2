/*
 * Receives system broadcasts and routes each one, by the receiver's kind, to the object held in
 * target, which each branch casts to the type it expects. A caller builds the receiver with a kind
 * and a target, then calls register to subscribe it to a set of actions. The framework then calls
 * onReceive on the main thread for each matching broadcast. Results leave only through the target:
 * handler messages or posted runnables, publish calls, a consumer, a scheduled task, a finished
 * activity or an unregistered receiver. Kinds 0 to 7 have their own branches, and every other kind
 * falls through to the activity-closing fallback.
 */
package app.dispatch3

import ae.StateRunnable
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import app.activity.ActivityHost
import app.activity2.AppActivity
import app.cache.base.FinderIssueTrackEvent
import app.connectivity.SilentModeController
import app.dispatch4.DispatchTask
import app.finder.startup.AppContext
import app.finder4.FinderSdkManager
import app.flags.AppMeasurement
import app.flags.ExperimentFlags
import app.search8.SearchLaunchHandler
import app.tracking.SuggestionLoader
import app.util7.DelayConfig
import camera.capture.ListenerAdapter
import com.google.android.gms.internal.measurement.O3_2
import constraints.BatteryEventHandler
import constraints.LowBatteryEventKind
import constraints.PowerEventKind
import constraints.StorageEventKind
import java.util.function.Consumer
import logging.Logger
import network.AirplaneModeListener
import app.js.engine.JsEngine as RingerModeMonitor
import unlock.UnlockListener
import androidx.work.Logger as WorkLogger

// The receiver's behaviour is chosen by [kind]; [target] is the object that kind works on.
class SystemEventReceiver(val kind: Int, var target: Any?, ignored: Boolean) : BroadcastReceiver() {
    /**
     * Kind 8 matches none of the numbered branches in onReceive, so a receiver built this way
     * always reaches the final fallback, which needs a ListenerAdapter target that this
     * constructor leaves null.
     */
    constructor() : this(8, null, false)

    /**
     * The arguments come in the reverse order from the primary constructor, with target first and
     * kind second.
     */
    constructor(target: Any?, kind: Int) : this(kind, target, false)

    /**
     * Kind 2 selects the airplane-mode and connectivity branch, which casts target back to
     * AirplaneModeListener.
     */
    constructor(dispatcher: AirplaneModeListener) : this(2, dispatcher, false)

    /**
     * Every action in actions goes into one filter, so a single registration covers them all; with
     * no actions the filter matches nothing.
     */
    fun register(ctx: Context, scheme: String?, vararg actions: String) {
        val filter = IntentFilter()
        actions.forEach { filter.addAction(it) }
        
        // A data scheme is added only for a non-null, non-empty scheme; once a scheme is set, only
        // intents carrying data with that scheme match.
        if (!TextUtils.isEmpty(scheme)) {
            filter.addDataScheme(scheme)
        }
        
        // From API 33 the receiver is registered with the exported flag, so broadcasts from other
        // apps can reach it; older levels use the call without flags.
        if (Build.VERSION.SDK_INT >= 33) {
            ctx.registerReceiver(this, filter, Context.RECEIVER_EXPORTED)
        } else {
            ctx.registerReceiver(this, filter)
        }
    }

    /**
     * Exactly one branch runs per broadcast, and each returns at its end. A target of the wrong
     * type for its kind throws ClassCastException, and branches that use i!! throw on a null
     * intent.
     */
    override fun onReceive(ctx: Context, i: Intent?) {
        if (kind == 0) {
            if (i != null && "android.intent.action.USER_UNLOCKED" == i.action) {
                // The holder's own target is the unlock listener; when it is null, the unlock
                // broadcast is ignored.
                val holder = target as MultiRoleHolder
                val listener = holder.target as UnlockListener?
                if (listener != null) {
                    Logger.info("UserUnlockReceiver", "onUserUnlocked:" + i.action)
                    FinderSdkManager.initInternal(AppContext.current)
                    
                    // The receiver to remove is read from the shared MultiRoleHolder instance, not
                    // taken from this object, and is unregistered from the Application stored in
                    // its source.
                    val instance = MultiRoleHolder.getInstance()
                    try {
                        val recv = instance.extra as SystemEventReceiver?
                        if (recv != null) {
                            (instance.source as Application).unregisterReceiver(recv)
                        }
                    } catch (e: Exception) {
                        // A failed unregister is only logged, so the issue event below is still
                        // reported.
                        Logger.warn("UserUnlockReceiver", "unregister UserUnlockReceiver exception: ", e)
                    }
                    
                    val loader: SuggestionLoader = FinderIssueTrackEvent("finder_issue_track").apply {
                        putParam("issue", "init_unlock_by_receiver")
                    }
                    loader.report()
                }
            }
            return
        }
        
        // Kind 1 hands every intent, null included, to the consumer without checking the action.
        if (kind == 1) {
            (target as Consumer<Intent?>).accept(i)
            return
        }
        
        if (kind == 2) {
            if (i != null) {
                val action = i.action
                if (action != null) {
                    val listener = target as AirplaneModeListener
                    // Any action other than airplane mode or connectivity change is ignored.
                    if (action != "android.intent.action.AIRPLANE_MODE") {
                        if (action == "android.net.conn.CONNECTIVITY_CHANGE") {
                            val mgr = ctx.getSystemService(ConnectivityManager::class.java)
                            // A RuntimeException from the system service ends the broadcast early,
                            // and no message is sent.
                            val ni = try {
                                mgr!!.activeNetworkInfo
                            } catch (e: RuntimeException) {
                                Log.w("Picasso", "System UI crashed, ignoring attempt to change network state.")
                                return
                            }
                            if (ni == null) {
                                Log.w("Picasso", "No default network is currently active, ignoring attempt to change network state.")
                            } else {
                                // Message 9 carries the active NetworkInfo as its object to the
                                // listener's handler.
                                listener.handler.sendMessage(listener.handler.obtainMessage(9, ni))
                            }
                        }
                    } else if (i.hasExtra("state")) {
                        val stateBool = i.getBooleanExtra("state", false)
                        // Message 10 carries the airplane state in arg1 as 1 for true and 0 for
                        // false; a broadcast without the state extra sends nothing.
                        listener.handler.sendMessage(listener.handler.obtainMessage(10, if (stateBool) 1 else 0, 0))
                    }
                }
            }
            return
        }
        
        if (kind == 3) {
            // The intent is taken as non-null here, so a null intent throws before the action is
            // checked.
            val action = i!!.action
            if ("android.media.RINGER_MODE_CHANGED" == action || "android.media.INTERNAL_RINGER_MODE_CHANGED_ACTION" == action) {
                val holder = target as RingerModeMonitor
                // With no controller present, the silent flag falls back to false.
                val iso = holder.isolate as SilentModeController?
                val isSilent = iso?.getCurrentState() ?: false
                (holder.handler as Handler).post(StateRunnable(1, holder, isSilent))
            }
            return
        }
        
        if (kind == 4) {
            val handler = target as BatteryEventHandler
            // eventType picks the mapping: 0 for power, 1 for battery level, and any other value
            // for storage. Within each, one action publishes true and its opposite publishes
            // false; other actions are only logged.
            val type = handler.eventType
            
            when (type) {
                0 -> {
                    val action = i!!.action ?: return
                    WorkLogger.get().debug(PowerEventKind.TAG, "Received $action")
                    // Power connected and charging both publish true, while power disconnected and
                    // discharging both publish false.
                    when (action) {
                        "android.intent.action.ACTION_POWER_CONNECTED" -> handler.publish(true)
                        "android.intent.action.ACTION_POWER_DISCONNECTED" -> handler.publish(false)
                        "android.os.action.CHARGING" -> handler.publish(true)
                        "android.os.action.DISCHARGING" -> handler.publish(false)
                    }
                }
                1 -> {
                    if (i!!.action == null) return
                    WorkLogger.get().debug(LowBatteryEventKind.TAG, "Received " + i.action)
                    when (i.action) {
                        "android.intent.action.BATTERY_OKAY" -> handler.publish(true)
                        "android.intent.action.BATTERY_LOW" -> handler.publish(false)
                    }
                }
                else -> {
                    if (i!!.action == null) return
                    WorkLogger.get().debug(StorageEventKind.TAG, "Received " + i.action)
                    when (i.action) {
                        "android.intent.action.DEVICE_STORAGE_LOW" -> handler.publish(false)
                        "android.intent.action.DEVICE_STORAGE_OK" -> handler.publish(true)
                    }
                }
            }
            return
        }
        
        // Kind 5 resets the loader on any broadcast, whatever its action.
        if (kind == 5) {
            (target as SuggestionLoader).reset()
            return
        }
        
        if (kind == 6) {
            // Kind 6 reads the state extra only from the fullscreen-state broadcast and goes on
            // only when that state is toRecents.
            if (i != null && "com.miui.fullscreen_state_change" == i.action) {
                val state = i.getStringExtra("state")
                if ("toHome" != state && "toRecents" == state) {
                    val handler = target as SearchLaunchHandler
                    val activityHost = handler.themeWrapper as ActivityHost
                    activityHost.window
                    val delayMs = DelayConfig.delayMs
                }
            }
            return
        }
        
        if (kind == 7) {
            val measurement = target as AppMeasurement
            // A null intent, a null action and an unknown action each log a warning.
            // checkInitialized runs on the logger before every use.
            if (i == null) {
                val logger = measurement.logger
                AppMeasurement.checkInitialized(logger)
                logger.warning.log("App receiver called with null intent")
            } else {
                val action = i.action
                if (action == null) {
                    val logger = measurement.logger
                    AppMeasurement.checkInitialized(logger)
                    logger.warning.log("App receiver called with null action")
                } else if (action != "com.google.android.gms.measurement.TRIGGERS_AVAILABLE") {
                    val logger = measurement.logger
                    AppMeasurement.checkInitialized(logger)
                    logger.warning.log("App receiver called with unknown action")
                } else {
                    // Only the triggers-available action reaches this point. A DispatchTask with
                    // id 23 is scheduled only when the trigger-notification flag is enabled.
                    O3_2.a()
                    if (measurement.config.isEnabled(null, ExperimentFlags.TRIGGER_NOTIFICATIONS)) {
                        val logger = measurement.logger
                        AppMeasurement.checkInitialized(logger)
                        logger.verbose.log("App receiver notified triggers are available")
                        val scheduler = measurement.scheduler
                        AppMeasurement.checkInitialized(scheduler)
                        // The task gets the measurement as its target, so it runs against the same
                        // object later on the scheduler.
                        val task = DispatchTask(23)
                        task.target = measurement
                        scheduler.post(task)
                    }
                }
            }
            return
        }
        
        // Default Kind Fallback
        val action = i!!.action
        val listener = target as ListenerAdapter
        if (action == null) {
            val activity = listener.target as AppActivity
            // Checking isFinishing keeps finish from being called again on an activity that is
            // already closing.
            if (!activity.isFinishing) {
                activity.finish()
            }
        } else if ("android.intent.action.CLOSE_SYSTEM_DIALOGS" == action) {
            val reason = i.getStringExtra("reason")
            // Among close-system-dialog reasons, only lock and assist finish the activity.
            // Homekey, recentapps, a missing reason or any other reason leave it open.
            if ("homekey" != reason && "recentapps" != reason) {
                if ("lock" == reason) {
                    val a3 = listener.target as AppActivity
                    if (!a3.isFinishing) {
                        a3.finish()
                    }
                } else if ("assist" == reason) {
                    val a3 = listener.target as AppActivity
                    if (!a3.isFinishing) {
                        a3.finish()
                    }
                }
            }
        }
    }
}
