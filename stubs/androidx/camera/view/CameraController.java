// Stand-in for CameraX (androidx.camera, served only outside the registries reached here): a
// device's cameras are not rebuilt; this machine has none.
package androidx.camera.view;

import android.content.Context;

import android.view.Window;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ZoomState;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import androidx.camera.core.impl.LensFacingCameraFilter;

import java.util.LinkedHashSet;

/**
 * Holds the preview's camera settings: the selector, the enabled use cases (1 image capture, 2 image
 * analysis, 4 video) and the image capture with its flash mode. No camera initializes here.
 */
public abstract class CameraController {
    protected final Context context;
    private CameraSelector cameraSelector;
    public int enabledUseCases = 3;
    public final ImageCapture imageCapture = new ImageCapture();
    private final MutableLiveData<ZoomState> zoomState = new MutableLiveData<>();

    CameraController(Context context) {
        this.context = context;
        LinkedHashSet<androidx.camera.core.CameraFilter> back = new LinkedHashSet<>();
        back.add(new LensFacingCameraFilter(CameraSelector.LENS_FACING_BACK));
        cameraSelector = new CameraSelector(back);
    }

    public CameraSelector getCameraSelector() {
        return cameraSelector;
    }

    public void setCameraSelector(CameraSelector cameraSelector) {
        this.cameraSelector = cameraSelector;
    }

    /** The bound camera's zoom: no value without a camera. */
    public LiveData<ZoomState> getZoomState() {
        return zoomState;
    }

    /** Zooms the bound camera; without one the result fails, as CameraX's does. */
    public ListenableFuture<Void> setZoomRatio(float zoomRatio) {
        return Futures.immediateFailedFuture(new IllegalStateException("Camera is not initialized."));
    }

    public boolean isCameraInitialized() {
        return false;
    }

    public int getImageCaptureFlashMode() {
        return imageCapture.getFlashMode();
    }

    public void setImageCaptureFlashMode(int flashMode) {
        imageCapture.setFlashMode(flashMode);
    }

    public void setFlashMode(int flashMode) {
        imageCapture.setFlashMode(flashMode);
    }

    /** The screen flash's window: none is set here. */
    public ScreenFlashUiInfo getScreenFlash() {
        return null;
    }

    /** The window a screen flash lights up. */
    public static final class ScreenFlashUiInfo {
        public final Window window;

        public ScreenFlashUiInfo(Window window) {
            this.window = window;
        }
    }
}
