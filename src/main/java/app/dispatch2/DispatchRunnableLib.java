package app.dispatch2;

import app.imagesearch.TimedCaptureResult;
import app.task2.VideoRenderTarget;
import concurrent.callbacks.Completer;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The kinds of DispatchRunnable that nothing builds, kept whole: CameraX's repost of a picture
 * request to the main thread (kind 0) and its video renderer set-up (kind 3).
 */
public class DispatchRunnableLib {
    /** The moved kinds, under the class name they were written for. */
    static final class DispatchRunnable implements Runnable {
    public int kind;
    public Object target;
    public Object arg1;
    public Object arg2;
    public Object arg3;

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> ((AppConfig) target).start(
                    (io.sentry.internal.debugmeta.c_2) arg1,
                    (Executor) arg2,
                    (TimedCaptureResult) arg3
            );

            // Same contract as kind 2, for a VideoRenderTarget.
            case 3 -> {
                var payload = (DynamicRangeSpec) arg1;
                var metadata = (Map) arg2;
                var completer = (Completer) arg3;
                var target = (VideoRenderTarget) this.target;
                try {
                    target.renderer.setup(payload, metadata);
                    completer.set(null);
                } catch (RuntimeException e) {
                    completer.setException(e);
                }
            }

            default -> {
            }
        }
    }
    }
}
