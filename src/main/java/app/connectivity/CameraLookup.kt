/*
 * Builds the two lazily created values that FlashlightController uses. Mode 0 returns the system
 * CameraManager, and any other mode returns the first camera id that manager lists. The id lookup
 * reads the owner's cameraManager value.
 */
package app.connectivity

import android.content.Context
import android.hardware.camera2.CameraManager

/**
 * CameraManager：0
 * 手电筒摄像头ID：1
 */
class CameraLookup(
    val owner: FlashlightController,
    val mode: Int
) : () -> Any? {
    override fun invoke(): Any? {
        return when (mode) {
            0 -> {
                owner.context.getSystemService(
                    Context.CAMERA_SERVICE
                ) as CameraManager
            }

            else -> {
                try {
                    val cameraIds = (owner.cameraManager.value as CameraManager)
                        .cameraIdList
                    // An empty id list, or any exception while listing, gives null, which
                    // FlashlightController reads as no torch support.
                    if (cameraIds.isEmpty()) {
                        return null
                    } else {
                        // 使用第一个摄像头的ID
                        return cameraIds[0]
                    }
                } catch (_: Exception) {
                    null
                }
            }
        }
    }

}
