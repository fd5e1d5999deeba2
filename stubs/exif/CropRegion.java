// Stand-in for CameraX's exif data builder (androidx.camera.core.impl.utils, not served by Maven
// Central): the image metadata that an ImageInfo writes into.
package exif;

public class CropRegion {
}
