/*
 * Combines battery, screen and idle monitors into a single DeferralMode, chosen by the JobPolicy,
 * and passes changes to one DeferralModeListener. The constructor stores an initial state and then
 * registers itself with the monitors that policy uses. Each monitor callback rebuilds the full
 * state, overriding at most one input, and updateState notifies the listener only when the class
 * of the mode changes, except on the screen-off, monitoring-disabled and explicit check paths,
 * which always notify.
 */
package io.branch.search.internal.offlinemode

import android.content.Context
import analytics.bridge.JobPolicy
import io.branch.search.internal.RemoteConfiguration
import java.util.Objects
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.random.Random

/**
 * Handles offline mode. It gathers info from battery state, screen state and idle state depending
 * on [JobPolicy] to determine if we are on offline mode or not.
 */
internal class OfflineModeManager(
    private val context: Context,
    private val jobPolicy: JobPolicy,
    private val remoteConfigProvider: () -> RemoteConfiguration,
    private val batteryMonitor: OfflineModeListener = BatteryStateMonitor(context),
    private val screenMonitor: OfflineModeObserver = ScreenStateMonitor(context),
    private val idleMonitor: OfflineStateListener = IdleStateMonitor(context)
) : RegistrationListener, BatteryStateListener, OfflineCallbacks, IdleStateListener, DeviceStateListener {

    /**
     * Listener notified of deferral mode changes.
     */
    private var listener: DeferralModeListener? = null

    /**
     * The last received state, emitted by the various composition of monitors based on
     * current device [jobPolicy].
     */
    private val lastStateIsOffline: AtomicReference<DeferralMode> = AtomicReference()

    /**
     * Enabled monitoring. When disabled, the state stays deferred for [LONG_INTERVAL_MS].
     */
    private var monitoringEnabled = true

    init {
        // The state must be set before the monitors register, because notifyNow makes them call
        // back into updateState at once, which reads the class of the stored state; the listener
        // is still null then, so those calls only refresh the stored state. monitoringEnabled is
        // already true here since property initializers run before this block.
        lastStateIsOffline.set(buildState())
        when (jobPolicy) {
            JobPolicy.JOB_SCHEDULER -> {
                idleMonitor.onStateChanged(this, true)
                // With lowPower false, screen-on is reported straight away here, while
                // DISCRETE_JOB below routes it through the screen receiver's debouncer.
                screenMonitor.onModeChanged(this, true, false)
            }
            JobPolicy.DISCRETE_JOB -> {
                batteryMonitor.onOfflineStateChanged(this, true)
                screenMonitor.onModeChanged(this, true, true)
            }
            else -> {
                // Do nothing
            }
        }
    }

    override fun registerStateListener(listener: DeferralModeListener, checkCurrentState: Boolean) {
        this.listener = listener
        if (checkCurrentState) updateState(unchangedOnly = false, state = buildState())
    }

    override fun onBatteryDisconnected() {
        updateState(state = buildState(battery = false))
    }

    /**
     * Each default argument is evaluated on every call, so a callback passing one value still
     * reads the other monitors live. Example under DISCRETE_JOB: onBatteryConnected gives battery
     * = true, which yields Online whatever the screen is; onBatteryDisconnected with the screen
     * off yields Offline with the remote offline_session_limit as delay.
     */
    private fun buildState(
        battery: Boolean = batteryMonitor.isOfflineModeEnabled(context),
        screen: Boolean = screenMonitor.isModeActive(context),
        idle: Boolean = idleMonitor.isStateActive(context),
        forceDeferring: Boolean = false
    ): DeferralMode {
        // With monitoring disabled, the policy and monitor inputs are ignored and the state is
        // Offline with LONG_INTERVAL_MS.
        return if (monitoringEnabled) {
            when (jobPolicy) {
                JobPolicy.DISCRETE_JOB -> if (battery || screen) DeferralMode.Online() else
                    DeferralMode.Offline(
                        defDelay = remoteConfigProvider().offline_session_limit,
                        forceDeferring = forceDeferring
                    )
                JobPolicy.JOB_SCHEDULER -> if (idle) DeferralMode.Offline(
                    defDelay = remoteConfigProvider().offline_session_limit,
                    bundleUpdateDelay = SCHEDULE_INTERVAL_MS,
                    sqDelay = RETRY_INTERVAL_MS,
                    forceDeferring = forceDeferring
                )
                else DeferralMode.Online()
                else -> DeferralMode.Online()
            }
        } else DeferralMode.Offline(
            defDelay = LONG_INTERVAL_MS,
            forceDeferring = forceDeferring
        )
    }

    /**
     * Update the state and notify the listener, or ignore it if the state is the same.
     * @param unchangedOnly Only runs if state has changed.
     */
    private fun updateState(unchangedOnly: Boolean = true, state: DeferralMode) {
        // Only the classes are compared, so two Offline states with different delays or
        // forceDeferring count as unchanged and are not passed on unless unchangedOnly is false.
        if (!unchangedOnly || lastStateIsOffline.get()::class != state::class) {
            lastStateIsOffline.set(state)
            Objects.toString(lastStateIsOffline.get())
            listener?.onDeferralModeChanged(lastStateIsOffline.get())
        } else {
            Objects.toString(lastStateIsOffline.get())
        }
    }

    override fun onBatteryConnected() {
        updateState(state = buildState(battery = true))
    }

    override fun onIdleExited() {
        updateState(state = buildState(idle = false))
    }

    override fun onOfflineStart() {
        updateState(state = buildState(screen = true))
    }

    override fun onScreenOff() {
        // Screen-off turns monitoring back on after onMonitoringDisabled and always notifies, with
        // forceDeferring carried into the mode only if the policy yields Offline.
        monitoringEnabled = true
        updateState(unchangedOnly = false, state = buildState(forceDeferring = true))
    }

    override fun onIdleEntered() {
        updateState(state = buildState(idle = true))
    }

    override fun onMonitoringDisabled() {
        monitoringEnabled = false
        updateState(unchangedOnly = false, state = buildState(forceDeferring = true))
    }

    override fun onOfflineStop() {
        updateState(state = buildState(screen = false))
    }

    override fun currentState(): DeferralMode = lastStateIsOffline.get()

    /**
     * The random offset is drawn once, when the companion is first loaded, so every JOB_SCHEDULER
     * Offline state in that process shares the same bundle update delay.
     */
    companion object {
        /** 24h - (0 to 3)h. */
        private val SCHEDULE_INTERVAL_MS =
            TimeUnit.HOURS.toMillis(24 - Random.nextInt(4).toLong())

        /** 8 hours. */
        private val RETRY_INTERVAL_MS = TimeUnit.HOURS.toMillis(8L)

        /** Ten years. */
        internal val LONG_INTERVAL_MS = TimeUnit.DAYS.toMillis(365L) * 10
    }
}
