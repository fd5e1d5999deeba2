/*
 * Reports whether the screen is interactive to one OfflineCallbacks listener, onOfflineStart for
 * on and onOfflineStop for off. onModeChanged re-registers the single ScreenStateReceiver for
 * screen on and off broadcasts with the listener and a lowPower flag, and can report the current
 * state at once. In low-power mode screen-on goes through a debouncing ActionLimiter, while
 * screen-off is always passed on directly.
 */
package io.branch.search.internal.offlinemode

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build.VERSION.SDK_INT
import android.os.PowerManager
import io.branch.search.internal.analytics.AnalyticsLog
import io.branch.search.internal.util.ActionLimiter

/**
 * A class that is responsible for screen state monitoring.
 * Holds a single receiver that notifies the last registered listener.
 */
internal class ScreenStateMonitor(context: Context, debounceTimeoutMs: Long = 10000L) : OfflineModeObserver {
    private val context = context
    private val receiver = ScreenStateReceiver(debounceTimeoutMs)

    override fun onModeChanged(listener: OfflineCallbacks, notifyNow: Boolean, lowPower: Boolean) {
        receiver.register(context, listener, lowPower)
        if (notifyNow) {
            if (isModeActive(context)) listener.onOfflineStart() else listener.onOfflineStop()
        }
    }

    override fun isModeActive(context: Context): Boolean = isScreenInteractive(context)

    companion object {
        fun isScreenInteractive(context: Context): Boolean =
            (context.getSystemService(Context.POWER_SERVICE) as PowerManager)
                .isInteractive
    }

    internal class ScreenStateReceiver(debounceTimeoutMs: Long) : BroadcastReceiver() {
        private val executor: ActionLimiter = ActionLimiter.createDebouncer(intervalMillis = debounceTimeoutMs)
        private var listener: OfflineCallbacks? = null
        /**
         * Defaults to true but is overwritten by every register call.
         */
        private var lowPowerMode = true

        fun register(context: Context, scrnStateListener: OfflineCallbacks, lowPowerMode: Boolean) {
            listener = scrnStateListener
            this.lowPowerMode = lowPowerMode
            // The listener and flag are set before re-registering, so the latest call wins;
            // unregistering first avoids a duplicate registration.
            unregister(context)

            if (SDK_INT >= 33) context.registerReceiver(
                this,
                IntentFilter().apply {
                    addAction(Intent.ACTION_SCREEN_ON)
                    addAction(Intent.ACTION_SCREEN_OFF)
                },
                Context.RECEIVER_NOT_EXPORTED
            ) else context.registerReceiver(
                this,
                IntentFilter().apply {
                    addAction(Intent.ACTION_SCREEN_ON)
                    addAction(Intent.ACTION_SCREEN_OFF)
                }
            )
        }

        fun unregister(context: Context) {
            try {
                context.unregisterReceiver(this)
            } catch (ignore: IllegalArgumentException) {
            }
        }

        override fun onReceive(context: Context?, intent: Intent?) {
            if (context != null) {
                // Any action other than ACTION_SCREEN_ON, including a null intent, is handled as
                // screen off.
                val isScreenOn = intent?.action == Intent.ACTION_SCREEN_ON

                if (isScreenOn) {
                    // Only the debounced screen-on path catches and logs exceptions from the
                    // listener; the direct calls let them propagate out of onReceive.
                    if (lowPowerMode) executor.execute {
                        try {
                            listener?.onOfflineStart()
                        } catch (e: Exception) {
                            AnalyticsLog.log("ScreenStateReceiver.onReceive", "isScreenOn $isScreenOn ", e)
                        }
                    } else listener?.onOfflineStart()
                } else {
                    // The empty action takes the place of a screen-on callback still waiting in
                    // the limiter, so with debouncing a brief screen-on followed by screen-off is
                    // not reported as on after the off.
                    executor.execute {}
                    listener?.onOfflineStop()
                }
            }
        }
    }
}
