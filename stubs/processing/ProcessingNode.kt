// Stand-in for CameraX's effect processing node (a camera device; camera-core is not served): its GL renderer state.
package processing

import java.util.concurrent.atomic.AtomicBoolean

class ProcessingNode {
    val renderer = Renderer()

    class Renderer {
        val initialized = AtomicBoolean(false)
        var glThread: Thread? = null
        var inputFormat: Any = opengl.InputFormat.DEFAULT
        var currentOutput: Any? = null

        fun reconfigure(output: Any?) {
            currentOutput = output
        }
    }
}
