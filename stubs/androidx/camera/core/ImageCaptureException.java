// Stand-in for CameraX (androidx.camera, served only outside the registries reached here): a
// device's cameras are not rebuilt; this machine has none.
package androidx.camera.core;

/** Why a picture could not be taken or saved. */
public class ImageCaptureException extends Exception {
    public static final int ERROR_CAMERA_CLOSED = 3;

    private final int imageCaptureError;

    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }

    public int getImageCaptureError() {
        return imageCaptureError;
    }
}
