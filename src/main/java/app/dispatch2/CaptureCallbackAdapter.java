/*
 * Capture-result listener whose failure and cancellation handling depends on kind. It records
 * failures for a session tracker, fans them out to a holder's repeating callbacks, or posts a
 * background task on cancellation. Kinds without a branch ignore the event.
 */
package app.dispatch2;

import callbacks.CallbackTask;

import cameracore.ErrorEvent;
import cameracore.ResultListener;
import cameracore.SessionSettings;

import app.imagesearch.TimedCaptureResult;

import capturemeta.FailureRecord;

import logging.Logger;

import sessions.SessionGroupHolder;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;

public final class CaptureCallbackAdapter extends ResultListener {

    public final int kind;
    /**
     * The type of target depends on kind: a SessionTracker for 0 and a WeakReference to a
     * SessionGroupHolder for 2. The first constructor must be given matching objects, or the casts
     * in the callbacks fail.
     */
    public final Object target;

    public CaptureCallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public CaptureCallbackAdapter(SessionGroupHolder holder) {
        this.kind = 2;
        this.target = new WeakReference<>(holder);
    }

    @Override
    public void onFailed(int requestId, ErrorEvent error) {
        switch (kind) {
            case 0 -> {
                var session = (SessionTracker) target;
                // Failures are keyed by the error's key under the tracker lock, so a repeated key
                // replaces the earlier record. Nothing is stored once the tracker is closed.
                synchronized (session.lock) {
                    if (!session.closed) {
                        session.failures.put(error.getKey(), new FailureRecord(error));
                        session.updateState();
                    }
                }
            }

            case 2 -> {
                var holder = (SessionGroupHolder) ((WeakReference) target).get();
                // A holder that has already been collected drops the failure. Otherwise every
                // repeating callback of every group receives it, with a timestamp of -1 and the
                // group's tags.
                if (holder != null) {
                    for (UseCaseEntry group : (HashSet<UseCaseEntry>) holder.groups) {
                        SessionSettings w0 = group.sessionConfig;
                        for (ResultListener listener : (List<ResultListener>) w0.repeatingConfig.callbacks) {
                            listener.onFailed(requestId, new TimedCaptureResult(error, -1L, w0.repeatingConfig.tags));
                        }
                    }
                }
            }

            default -> {
            }
        }
    }

    @Override
    public void onCancelled(int requestId) {
        switch (kind) {
            // Only kind 1 reacts, handing a CallbackTask of kind 8 to the background executor
            // instead of running it on this thread.
            case 1 -> Logger.backgroundExecutor().execute(
                    new CallbackTask(this, 8)
            );
            default -> {
            }
        }
    }
}
