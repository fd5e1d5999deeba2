/*
 * Controls the Wi‑Fi hotspot through TetheringManager and mirrors its on/off state in lastState,
 * calling stateListener whenever that cached value changes. The hotspot counts as on when the list
 * of tethered interfaces is non-empty, with a reflective getTetheredInterfaces call as a fallback.
 * registerListener stores the listener and registers one TetheringEventListener per instance,
 * which unregisterCallback or release drops again. requestState inverts the shown state and passes
 * it to setTethering, which either starts tethering asynchronously or stops it and rechecks the
 * state.
 */
package app.connectivity

import android.content.Context
import android.net.TetheringManager
import android.os.Handler
import android.os.Looper
import app.config2.CommonUtils
import app.finder.task.FinderTask
import kotlin.Function1
import app.util4.ViewUtils
import java.util.concurrent.Executor

class HotspotController(
    val context: Context
) : StateController {

    val tetheringManager: TetheringManager =
        context.getSystemService(TetheringManager::class.java)
    /**
     * This is cast to Executor where it is used, and the tethering callbacks run on it.
     */
    val executor = ViewUtils.createLazy(
        FinderTask(this, 17)
    )

    var callback: TetheringEventListener? = null
    /**
     * This holds the last known hotspot state. On each path, it is set before stateListener is
     * invoked.
     */
    @JvmField var lastState = false
    @JvmField
    var stateListener: Function1<Boolean, Unit>? = null

    override fun requestState(enable: Boolean): CommonUtils {
        val newState = !enable
        return try {
            setTethering(newState)
        } catch (e: SecurityException) {
            FailureResult("热点控制失败: 缺少系统权限 - ${e.message}")
        } catch (e: Exception) {
            FailureResult("热点控制失败: ${e.message}")
        }
    }

    /**
     * Only one listener is kept, so a second call replaces the first. If a callback is already
     * registered, this method only resyncs the state and returns.
     */
    fun registerListener(listener: Function1<Boolean, Unit>) {
        stateListener = listener

        if (callback != null) {
            // getCurrentState already stores any change in lastState and reports it to
            // stateListener, which by now is this listener. When it returns, lastState already
            // equals its result.
            val currentState = getCurrentState()
            if (lastState != currentState) {
                lastState = currentState
                listener.invoke(currentState)
            }
            return
        }

        // The callback is assigned before registration, so if registration throws, callback stays
        // non-null and later calls take the early return above.
        callback = TetheringEventListener()

        try {
            tetheringManager.registerTetheringEventCallback(
                executor.value as Executor,
                callback!!
            )
            val currentState = getCurrentState()
            if (lastState != currentState) {
                lastState = currentState
                listener.invoke(currentState)
            }
        } catch (_: Exception) {
            // When registration throws, the state is read reflectively, and as a last resort
            // through getCurrentState.
            try {
                val method = tetheringManager.javaClass.getMethod("getTetheredInterfaces")
                val interfaces = method.invoke(tetheringManager) as? List<*>
                val isOn = !interfaces.isNullOrEmpty()
                if (lastState != isOn) {
                    lastState = isOn
                    listener.invoke(isOn)
                }
            } catch (_: Exception) {
                val currentState = getCurrentState()
                if (lastState != currentState) {
                    lastState = currentState
                    listener.invoke(currentState)
                }
            }
        }
    }

    fun setTethering(enable: Boolean): CommonUtils {
        return try {
            if (enable) {
                try {
                    // startTethering reports its outcome later through this callback, so
                    // Success(true) below means only that the request was submitted.
                    val callback = TetheringStartCallback(this)

                    val request = TetheringManager
                        .TetheringRequest.Builder(TetheringManager.TETHERING_WIFI)
                        .build()

                    tetheringManager.startTethering(
                        request,
                        executor.value as Executor,
                        callback
                    )
                    Success(true)
                } catch (ex: Exception) {
                    FailureResult(ex.message ?: "")
                }
            } else {
                try {
                    tetheringManager.stopTethering(TetheringManager.TETHERING_WIFI)
                    // Instead of reading the state right away, this posts a check to the main
                    // looper for 500 ms later. That check stores the result and sends it to the
                    // listener even when the state has not changed.
                    Handler(
                        Looper.getMainLooper()
                    ).postDelayed(
                        Runnable {
                            val currentState = getCurrentState()
                            lastState = currentState
                            stateListener?.invoke(currentState)
                        },
                        500
                    )
                    Success(false)
                } catch (ex2: NoSuchMethodException) {
                    try {
                        val method =
                            tetheringManager.javaClass.getMethod(
                                "stopTethering",
                                Integer.TYPE
                            )
                        method.invoke(
                            tetheringManager,
                            TetheringManager.TETHERING_WIFI
                        )
                        val currentState = getCurrentState()
                        lastState = currentState
                        stateListener?.invoke(currentState)
                        Success(false)
                    } catch (ex: Exception) {
                        // Failure paths resync lastState, report it to the listener whether or not
                        // it changed, and return a FailureResult with the exception message.
                        val currentState = getCurrentState()
                        if (lastState != currentState) {
                            lastState = currentState
                        }
                        stateListener?.invoke(lastState)
                        FailureResult("热点关闭失败: ${ex.message}")
                    }
                } catch (ex3: Exception) {
                    val currentState = getCurrentState()
                    if (lastState != currentState) {
                        lastState = currentState
                    }
                    stateListener?.invoke(lastState)
                    FailureResult("热点关闭失败: ${ex3.message}")
                }
            }
        } catch (e: SecurityException) {
            val currentState = getCurrentState()
            if (lastState != currentState) {
                lastState = currentState
            }
            stateListener?.invoke(lastState)
            FailureResult("热点控制失败: 缺少TETHER_PRIVILEGED权限")
        } catch (e: Exception) {
            val currentState = getCurrentState()
            if (lastState != currentState) {
                lastState = currentState
            }
            stateListener?.invoke(lastState)
            FailureResult("热点控制失败: ${e.message}")
        }
    }

    /** The quick settings manager's name for unregisterCallback, used when its screen goes away. */
    fun release() {
        unregisterCallback()
    }

    /**
     * Errors from unregistering are ignored. callback is cleared either way, so a later
     * registerListener registers a fresh one.
     */
    fun unregisterCallback() {
        callback?.let {
            try {
                tetheringManager.unregisterTetheringEventCallback(it)
            } catch (_: Exception) {
            }
            callback = null
        }
    }

    /**
     * Reading has a side effect: a changed value is stored in lastState and sent to stateListener
     * before returning. For example, with lastState false and a one-element interface list, it
     * sets lastState to true, calls the listener with true and returns true.
     */
    override fun getCurrentState(): Boolean {
        return try {
            val tetheredIfaces = tetheringManager.getTetheredIfaces()
            val isOn = !tetheredIfaces.isNullOrEmpty()
            if (lastState != isOn) {
                lastState = isOn
                stateListener?.invoke(isOn)
            }
            isOn
        } catch (_: Exception) {
            try {
                val method = tetheringManager.javaClass.getMethod("getTetheredInterfaces")
                @Suppress("UNCHECKED_CAST")
                val result = method.invoke(tetheringManager) as? List<String>
                val isOn = !result.isNullOrEmpty()
                if (lastState != isOn) {
                    lastState = isOn
                    stateListener?.invoke(isOn)
                }
                return isOn
            } catch (ex: Exception) {
                return lastState
            }
        }
    }
}
