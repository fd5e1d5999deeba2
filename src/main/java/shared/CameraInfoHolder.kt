package shared

import android.hardware.camera2.CameraCharacteristics

/**
 * A camera's static description, read when its surface configurations are checked.
 */
class CameraInfoHolder(val characteristicsCompat: CameraCharacteristics)
