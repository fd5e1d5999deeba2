/*
 * Reports idle state to one listener, where idle means the device is in doze mode or the screen is
 * not interactive. onStateChanged re-registers the single IdleStateReceiver for
 * ACTION_DEVICE_IDLE_MODE_CHANGED with the given listener and can report the current state at
 * once.
 */
package io.branch.search.internal.offlinemode

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build.VERSION.SDK_INT
import android.os.PowerManager

internal class IdleStateMonitor(context: Context) : OfflineStateListener {
    private val appContext = context
    private val receiver = IdleStateReceiver()

    override fun onStateChanged(listener: IdleStateListener, notifyNow: Boolean) {
        receiver.register(appContext, listener)
        if (notifyNow) {
            if (isStateActive(appContext)) listener.onIdleEntered() else listener.onIdleExited()
        }
    }

    override fun isStateActive(context: Context): Boolean = isDeviceIdle(context)

    companion object {
        fun isDeviceIdle(context: Context): Boolean =
            (context.getSystemService(Context.POWER_SERVICE) as PowerManager)
                .run { isDeviceIdleMode || !isInteractive }
    }

    internal class IdleStateReceiver : BroadcastReceiver() {
        private var listener: IdleStateListener? = null

        fun register(context: Context, idleStateListener: IdleStateListener) {
            listener = idleStateListener
            // Setting the listener before re-registering means only the latest listener is called;
            // unregistering first, with the IllegalArgumentException swallowed when nothing was
            // registered, avoids a duplicate registration.
            unregister(context)

            if (SDK_INT >= 33)
                context.registerReceiver(
                    this,
                    IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED),
                    Context.RECEIVER_NOT_EXPORTED
                )
            else context.registerReceiver(
                this,
                IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
            )
        }

        fun unregister(context: Context) {
            try {
                context.unregisterReceiver(this)
            } catch (ignore: IllegalArgumentException) {
            }
        }

        override fun onReceive(context: Context, intent: Intent?) {
            // The intent is not inspected: each broadcast re-reads PowerManager, so a doze exit
            // while the screen is still off is reported as idle entered.
            if (isDeviceIdle(context)) listener?.onIdleEntered() else listener?.onIdleExited()
        }
    }
}
