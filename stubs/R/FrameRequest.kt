// Stand-in for CameraX's surface output (a camera device; camera-core is not served): the completer of its close future.
package R

import concurrent.callbacks.Completer

class FrameRequest {
    var outputFuture: Completer<*>? = null
}
