// Stand-in for CameraX's preview stream state observer (CameraX is not served; a device): told the
// preview stream's state; STREAMING once frames flow, IDLE otherwise.
package app.video

open class ViewStateHolder {
    @JvmField
    var streaming = false
}
