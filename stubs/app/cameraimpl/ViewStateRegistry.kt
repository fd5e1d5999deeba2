// Stand-in for CameraX's preview stream state registry (CameraX is not served; a device): the
// capture session builder's callbacks and the stream-state observers, both lists of observers.
package app.cameraimpl

class ViewStateRegistry {
    class SessionBuilder {
        @JvmField
        val callbacks = ArrayList<Any?>()
    }

    @JvmField
    val sessionBuilder = SessionBuilder()
    @JvmField
    val listeners = ArrayList<Any?>()
}
