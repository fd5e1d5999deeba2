// Stand-in for CameraX's quirk of codecs that need the default data space set (CameraX is not served; a device).
package androidx.camera.video.internal.compat.quirk

class MediaCodecDefaultDataSpaceQuirk
