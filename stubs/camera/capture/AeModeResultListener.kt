// Stand-in for CameraX's AE mode result listener (CameraX is not served): waits for the capture
// result of session update sessionUpdateId, then completes completer.
package camera.capture

import concurrent.callbacks.Completer

class AeModeResultListener(
    @JvmField val control: FlashModeControl,
    @JvmField val sessionUpdateId: Long,
    @JvmField val completer: Completer<*>
)
