// Stand-in for CameraX's preview surface handle (CameraX is not served; a device): whether it was
// released, and whether its output was invalidated.
package app.preview

class PreviewHandle {
    class State {
        @JvmField
        var released = false
        @JvmField
        var invalidated = false
    }

    @JvmField
    val state = State()
}
