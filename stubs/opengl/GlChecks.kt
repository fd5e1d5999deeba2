// Stand-in for CameraX's GL checks (camera-core is not served): state and thread preconditions.
package opengl

import java.util.concurrent.atomic.AtomicBoolean

object GlChecks {
    @JvmStatic
    fun checkInitialized(expected: Boolean, initialized: AtomicBoolean) {
        check(initialized.get() == expected) { if (expected) "Renderer not initialized" else "Renderer already initialized" }
    }

    @JvmStatic
    fun checkGlThread(glThread: Thread) {
        check(Thread.currentThread() === glThread) { "Not in GL thread" }
    }
}
