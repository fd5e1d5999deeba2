// Stand-in for CameraX's capture config (a camera device; camera-core is not served): its options and their keys.
package cameraimpl

class CaptureConfig(val options: OptionsBundle) {
    companion object {
        const val JPEG_QUALITY = "camerax.core.captureConfig.jpegQuality"
        const val ROTATION = "camerax.core.captureConfig.rotation"
    }
}
