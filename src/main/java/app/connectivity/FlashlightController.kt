/*
 * Toggles the camera torch through CameraManager and keeps torchOn as a cached copy of its state.
 * The manager and the torch camera id both come from lazily built CameraLookup values.
 * requestState flips the cache and pushes it to the camera, while getCurrentState resyncs the
 * cache from the global torch_state setting, where 1 means on.
 */
package app.connectivity

import android.content.Context
import android.hardware.camera2.CameraManager
import android.provider.Settings
import app.config2.CommonUtils
import app.util4.ViewUtils

class FlashlightController(
    val context: Context
) : StateController {

    val cameraManager = ViewUtils.createLazy(
        CameraLookup(
            this,
            0
        )
    )

    val torchCameraId = ViewUtils.createLazy(
        CameraLookup(
            this,
            1
        )
    )

    /**
     * This is declared after both lazies so that getCurrentState can use them during construction.
     * While this initializer runs, torchOn still reads false.
     */
    var torchOn = getCurrentState()

    override fun requestState(enable: Boolean): CommonUtils {
        if ((torchCameraId.value as String?) == null) {
            return FailureResult("设备不支持手电筒")
        }

        return try {
            // The flip ignores the argument. With torchOn false, the camera is set to true and
            // Success(true) is returned. If it throws, the cache falls back to false.
            torchOn = !torchOn
            (cameraManager.value as CameraManager)
                .setTorchMode(
                    (torchCameraId.value as String?)!!,
                    torchOn
                )
            Success(torchOn)
        } catch (e: Exception) {
            torchOn = false
            FailureResult("手电筒控制失败: ${e.message}")
        }
    }

    override fun getCurrentState(): Boolean {
        return try {
            val currentTorchId = torchCameraId.value as String?
            if (currentTorchId == null) {
                return torchOn
            }
            val systemTorchState = try {
                val value = Settings.Global.getInt(
                    context.contentResolver,
                    "torch_state",
                    0
                )
                value
            } catch (_: Exception) {
                0
            }

            val systemTorchOn = systemTorchState == 1
            if (torchOn != systemTorchOn) {
                torchOn = systemTorchOn
            }
            systemTorchOn
        } catch (_: Exception) {
            torchOn
        }
    }

}
