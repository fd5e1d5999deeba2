// Stand-in for CameraX's take-picture callback holder (a camera device; camera-core is not served): the
// executor the results go through and the app's saved-picture callback.
package camera.capture;

import app.imagesearch.BestMatchClickHandler;
import java.util.concurrent.Executor;

public final class CaptureExecutorHolder {
    public final Executor executor;
    public final BestMatchClickHandler callback;

    public CaptureExecutorHolder(Executor executor, BestMatchClickHandler callback) {
        this.executor = executor;
        this.callback = callback;
    }
}
