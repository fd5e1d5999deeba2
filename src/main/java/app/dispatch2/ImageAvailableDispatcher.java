/*
 * ImageReader listener that, for each image-available signal, hands the executor a TaskRunner of
 * kind 1 carrying the lifecycle object and the callback.
 */
package app.dispatch2;

import android.media.ImageReader;

import cameracore.ImageAvailableCallback;

import java.util.concurrent.Executor;

import app.async.TaskRunner;

public final class ImageAvailableDispatcher implements ImageReader.OnImageAvailableListener {
    public final com.bumptech.glide.manager.o_2 lifecycle;
    public final Executor executor;
    public final ImageAvailableCallback callback;

    public ImageAvailableDispatcher(com.bumptech.glide.manager.o_2 lifecycle, Executor executor,
            ImageAvailableCallback callback) {
        this.lifecycle = lifecycle;
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public final void onImageAvailable(ImageReader reader) {
        com.bumptech.glide.manager.o_2 lifecycle = this.lifecycle;
        Executor executor = this.executor;
        ImageAvailableCallback callback = this.callback;
        // The check of h and the submit run while holding j_2, so they cannot interleave with
        // other code locking j_2. While h is true, nothing is submitted.
        synchronized (lifecycle.j_2) {
            if (!lifecycle.h) {
                executor.execute(new TaskRunner(1, lifecycle, callback));
            }
        }
    }
}
