/*
 * Tracks whether the device is charging from an AC source and reports power changes to one
 * listener. onOfflineStateChanged hands the listener to the single BatteryStateReceiver, which
 * re-registers itself for power connected and disconnected broadcasts; it can also report the
 * current state at once from the sticky battery broadcast. Connected broadcasts reach the listener
 * through a debouncing ActionLimiter, while disconnected broadcasts reach it directly.
 */
package io.branch.search.internal.offlinemode

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build.VERSION.SDK_INT
import io.branch.search.internal.analytics.AnalyticsLog
import io.branch.search.internal.util.ActionLimiter

/**
 * Monitors battery state.
 * Holds a single receiver that notifies the last registered listener.
 */
internal class BatteryStateMonitor(context: Context, debounceTimeoutMs: Long = 10000L) : OfflineModeListener {
    private val appContext = context
    private val receiver = BatteryStateReceiver(debounceTimeoutMs)

    override fun onOfflineStateChanged(listener: BatteryStateListener, notifyNow: Boolean) {
        receiver.register(appContext, listener)
        if (notifyNow) {
            if (isOfflineModeEnabled(appContext)) listener.onBatteryConnected() else listener.onBatteryDisconnected()
        }
    }

    override fun isOfflineModeEnabled(context: Context): Boolean = isCharging(context)

    companion object {
        // Registering a null receiver only returns the last sticky ACTION_BATTERY_CHANGED intent.
        // The result is true only when EXTRA_PLUGGED equals BATTERY_PLUGGED_AC, so USB or wireless
        // charging, a missing extra (-1) or a null intent all give false.
        fun isCharging(context: Context): Boolean = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            .let {
                if (SDK_INT >= 33)
                    context.registerReceiver(null, it, Context.RECEIVER_NOT_EXPORTED)
                else context.registerReceiver(null, it)
            }?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_AC
    }

    internal class BatteryStateReceiver(private val timeoutMs: Long) : BroadcastReceiver() {
        private val executor: ActionLimiter = ActionLimiter.createDebouncer(intervalMillis = timeoutMs)
        private var listener: BatteryStateListener? = null

        fun register(context: Context, battListener: BatteryStateListener) {
            // The listener is replaced before re-registering, so only the most recently passed
            // listener is notified; unregistering first keeps this receiver from being registered
            // twice.
            listener = battListener
            unregister(context)

            if (SDK_INT >= 33) context.registerReceiver(
                this,
                IntentFilter().apply {
                    addAction(Intent.ACTION_POWER_CONNECTED)
                    addAction(Intent.ACTION_POWER_DISCONNECTED)
                },
                Context.RECEIVER_NOT_EXPORTED
            ) else context.registerReceiver(
                this,
                IntentFilter().apply {
                    addAction(Intent.ACTION_POWER_CONNECTED)
                    addAction(Intent.ACTION_POWER_DISCONNECTED)
                }
            )
        }

        fun unregister(context: Context) {
            try {
                // Android throws IllegalArgumentException when the receiver is not registered, as
                // on the first register call, so that case is ignored.
                context.unregisterReceiver(this)
            } catch (ignore: IllegalArgumentException) {
            }
        }

        override fun onReceive(context: Context, intent: Intent) {
            val isCharging = intent.action == Intent.ACTION_POWER_CONNECTED

            // Only this debounced path catches and logs listener exceptions; the disconnect call
            // below lets them propagate out of onReceive.
            if (isCharging) executor.execute {
                try {
                    listener?.onBatteryConnected()
                } catch (e: Exception) {
                    AnalyticsLog.log("BatteryStateReceiver.onReceive", "isCharging $isCharging ", e)
                }
            }
            else {
                // The empty action goes through the same limiter before the direct disconnect
                // call, so that, with debouncing, a connected callback still waiting in the
                // limiter is replaced rather than firing after this disconnect.
                executor.execute {}
                listener?.onBatteryDisconnected()
            }
        }
    }
}
