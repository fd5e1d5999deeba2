// Stand-in for CameraX (androidx.camera, served only outside the registries reached here): a
// device's cameras are not rebuilt; this machine has none, so no picture is ever taken.
package androidx.camera.core;

import android.net.Uri;

import java.io.File;
import java.util.concurrent.Executor;

/** Takes pictures into files; the flash mode is 0 auto, 1 on, 2 off, 3 screen. */
public final class ImageCapture {
    private int flashMode = 2;

    public int getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    /** With no camera bound, the callback is told at once that the camera is closed. */
    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        executor.execute(() -> callback.onError(new ImageCaptureException(
                ImageCaptureException.ERROR_CAMERA_CLOSED, "Not bound to a valid Camera", null)));
    }

    /** Where a picture goes, with the metadata saved with it. */
    public static final class OutputFileOptions {
        public final File file;
        public final Object metadata;

        OutputFileOptions(File file, Object metadata) {
            this.file = file;
            this.metadata = metadata;
        }

        public static final class Builder {
            private final File file;
            private Object metadata;

            public Builder(File file) {
                this.file = file;
            }

            public Builder setMetadata(Object metadata) {
                this.metadata = metadata;
                return this;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file, metadata);
            }
        }
    }

    /** The saved picture's uri. */
    public static final class OutputFileResults {
        private final Uri savedUri;

        public OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults results);

        void onError(ImageCaptureException exception);
    }
}
