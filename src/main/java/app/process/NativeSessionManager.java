/*
 * Forwards session queries to a delegate held in an atomic reference. While no delegate is set, it
 * answers with a shared no-op helper or false. Opening a native session is deferred by handing a
 * task that carries the session details to the component registry, to run once the registry's
 * value is available. The constructor registers a callback of its own with that registry.
 */
package app.process;

import app.finder.search.SearchFillTask;

import android.util.Log;

import com.google.firebase.components.OptionalDeferredValue;
import com.xiaomi.onetrack.MiscHelpers;

import java.util.concurrent.atomic.AtomicReference;

import common.AiAnswersViewModel;

public final class NativeSessionManager {

    /**
     * Shared fallback that resolveSession returns whenever the delegate is absent.
     */
    public static final ProcessInfoHelper NO_OP = new ProcessInfoHelper();

    public final OptionalDeferredValue componentRegistry;
    public final AtomicReference delegateRef = new AtomicReference(null);

    public NativeSessionManager(OptionalDeferredValue componentRegistry) {
        this.componentRegistry = componentRegistry;
        componentRegistry.whenAvailable(new com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.source.preload.MultiKindProgressListener(this, 20));
    }

    public final ProcessInfoHelper resolveSession(String sessionId) {
        NativeSessionManager delegate = (NativeSessionManager) this.delegateRef.get();
        // The reference is read once, so the null check and the call use the same delegate even if
        // the reference changes concurrently.
        return delegate == null ? NO_OP : delegate.resolveSession(sessionId);
    }

    public final boolean isReady() {
        NativeSessionManager delegate = (NativeSessionManager) this.delegateRef.get();
        return delegate != null && delegate.isReady();
    }

    public final boolean hasSession(String sessionId) {
        NativeSessionManager delegate = (NativeSessionManager) this.delegateRef.get();
        return delegate != null && delegate.hasSession(sessionId);
    }

    public final void deferNativeOpen(String sessionId, long timestamp, AiAnswersViewModel sharedMemory) {
        String message = MiscHelpers.k("Deferring native open session: ", sessionId);
        // Level 2 is Log.VERBOSE, so the message is emitted only when verbose logging is enabled
        // for this tag.
        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", message, null);
        }
        // The session id, timestamp and shared memory are captured in the task handed to the
        // registry.
        this.componentRegistry.whenAvailable(new SearchFillTask(sessionId, timestamp, sharedMemory, 7));
    }
}
