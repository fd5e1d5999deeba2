// Stand-in for CameraX's device quirks (CameraX is not served; a device): the quirks this device has,
// by class; this machine lists none.
package app.quirks

object QuirkRegistry {
    @JvmField
    val quirks: Map<Class<*>, Any?> = emptyMap()
}
