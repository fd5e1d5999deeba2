// Stand-in for CameraX's video setup retry state (CameraX is not served; a device): the recorder
// host, the surface handle and listener to set up again, the retry count and the cancel flag.
package app.recorder

class DiffResult(@JvmField val host: Any?, @JvmField val handle: Any?, @JvmField val listener: Any?) {
    @JvmField
    var cancelled = false
    @JvmField
    var retryCount = 0
}
