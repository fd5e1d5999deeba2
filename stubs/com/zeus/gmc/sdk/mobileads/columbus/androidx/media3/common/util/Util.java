// Stand-in for the media3 player that the Columbus ad SDK shades (not served by Maven Central): the two
// future steps of its Util (an async transform's input step, and a posted run that completes a future).
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.util;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public final class Util {
    private Util() {
    }

    /** Once the input is done, the output follows the transform of its value (or its failure or cancellation). */
    @SuppressWarnings("unchecked")
    public static void d(ListenableFuture<?> input, SettableFuture<?> output, AsyncFunction<?, ?> transform) {
        Object value;
        try {
            value = Futures.getDone(input);
        } catch (CancellationException e) {
            output.cancel(false);
            return;
        } catch (ExecutionException e) {
            output.setException(e.getCause() != null ? e.getCause() : e);
            return;
        } catch (RuntimeException | Error e) {
            output.setException(e);
            return;
        }
        try {
            ((SettableFuture<Object>) output).setFuture(((AsyncFunction<Object, Object>) transform).apply(value));
        } catch (Throwable e) {
            output.setException(e);
        }
    }

    /** Runs the step unless the output was cancelled, then completes the output with the value (or the failure). */
    @SuppressWarnings("unchecked")
    public static void b(SettableFuture<?> output, Runnable runnable, Object successValue) {
        try {
            if (output.isCancelled()) {
                return;
            }
            runnable.run();
            ((SettableFuture<Object>) output).set(successValue);
        } catch (Throwable e) {
            output.setException(e);
        }
    }
}
