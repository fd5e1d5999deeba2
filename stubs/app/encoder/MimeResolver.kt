// Stand-in for CameraX's video mime resolver (CameraX is not served; a device): with no encoder
// profiles on this machine, the spec's mime type is H.264 and no profiles are found.
package app.encoder

object MimeResolver {
    class MimeInfo(@JvmField val mimeType: String, @JvmField val encoderProfiles: Any?)

    @JvmStatic
    fun resolve(dynamicRange: Any?, spec: Any?, profilesProvider: Any?): MimeInfo = MimeInfo("video/avc", null)
}
