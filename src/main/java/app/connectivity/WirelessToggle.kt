/*
 * One toggle class serves two radios, chosen by mode: 0 drives the Bluetooth adapter and any other
 * mode the Wi‑Fi manager, each held in the lazily built manager value. requestState receives the
 * current state and asks the system for the opposite. It returns Success with the new state,
 * RequirePermission or a FailureResult. getCurrentState reads the live state and falls back to
 * false on errors.
 */
package app.connectivity

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import app.cache.base.ConfigTaskCallable
import app.config2.CommonUtils
import app.finder.task.FinderTask
import app.util4.ViewUtils
import logging.Logger

/**
 * 蓝牙：0
 * WiFi：1
 */
class WirelessToggle(
    val context: Context,
    val mode: Int
) : StateController {

    /**
     * The mode-0 branches of requestState and getCurrentState read this value as a nullable
     * BluetoothAdapter, and the other branches read it as a WifiManager.
     */
    val manager = when (mode) {
        1 -> {
            ViewUtils.createLazy(FinderTask(this, 19))
        }

        else -> {
            ViewUtils.createLazy(ConfigTaskCallable(7))
        }
    }

    override fun requestState(enable: Boolean): CommonUtils {
        when (mode) {
            0 -> {
                if ((manager.value as BluetoothAdapter?) == null) {
                    Logger.warn("BluetoothController", "设备不支持蓝牙")
                    return FailureResult("设备不支持蓝牙")
                }

                // From API 31 on, BLUETOOTH_CONNECT must be granted at run time. A check result
                // other than 0 (PERMISSION_GRANTED) means it is not granted, so the caller is
                // asked to request it.
                if (Build.VERSION.SDK_INT >= 31 && androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") != 0) {
                    Logger.warn("BluetoothController", "缺少BLUETOOTH_CONNECT权限")
                    return RequirePermission()
                }

                return try {
                    val adapter = (manager.value as BluetoothAdapter?)!!
                    // The argument is the present state. For example, enable false calls
                    // adapter.enable(), and if that returns true the result is Success(true).
                    val success = if (enable) {
                        adapter.disable()
                    } else {
                        adapter.enable()
                    }
                    if (success) Success(!enable) else FailureResult("蓝牙控制失败: 系统拒绝操作")
                } catch (e: SecurityException) {
                    Logger.error("BluetoothController", "蓝牙控制失败: 缺少系统权限", e)
                    FailureResult("蓝牙控制失败: 缺少系统权限 - ${e.message}")
                } catch (e: Exception) {
                    Logger.error("BluetoothController", "蓝牙控制失败: 未知错误", e)
                    FailureResult("蓝牙控制失败: ${e.message}")
                }
            }

            else -> {
                return try {
                    val newState = !enable
                    // setWifiEnabled signals a refusal by returning false rather than by throwing,
                    // and that false becomes a FailureResult here.
                    val success = (manager.value as WifiManager).setWifiEnabled(newState)
                    if (success) Success(newState) else FailureResult("WiFi控制失败: 系统拒绝操作")
                } catch (e: SecurityException) {
                    FailureResult("WiFi控制失败: 缺少系统权限 - ${e.message}")
                } catch (e: Exception) {
                    FailureResult("WiFi控制失败: ${e.message}")
                }
            }
        }
    }

    override fun getCurrentState(): Boolean {
        return when (mode) {
            0 -> {
                try {
                    val adapter = manager.value as BluetoothAdapter?
                    when (adapter?.state) {
                        BluetoothAdapter.STATE_ON -> true
                        // Transitional states count as their destination, so TURNING_ON reads as
                        // on and TURNING_OFF as off. Any other state falls back to isEnabled, and
                        // a null adapter gives false.
                        BluetoothAdapter.STATE_TURNING_ON -> true
                        BluetoothAdapter.STATE_OFF -> false
                        BluetoothAdapter.STATE_TURNING_OFF -> false
                        else -> adapter?.isEnabled ?: false
                    }
                } catch (e: Exception) {
                    false
                }
            }

            else -> {
                try {
                    (manager.value as WifiManager).isWifiEnabled
                } catch (e: Exception) {
                    false
                }
            }
        }
    }
}
