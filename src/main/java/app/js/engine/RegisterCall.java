/*
 * Runs a remote call described by an OverlayManager against a connected client and settles a
 * TaskSource with the result. The OverlayManager supplies the auto-resolve flag and required
 * features, and its inner payload is the consumer that does the work. Status failures become
 * ResolvableException or ApiException, while runtime errors are set on the task as they are.
 * registerListener records the task in the callback's map and adds a listener to the task.
 */
package app.js.engine;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;

import methods.OverlayManager;

import api.ApiException;
import api.ConnectionHandle;
import api.ResolvableException;

import app.dispatch5.SearchResultCallback;
import app.search10.SearchSettingsCollector;

import io.sentry.internal.debugmeta.c_2;

import java.util.Map;

import v4.TaskSource;

public final class RegisterCall extends RemoteCallBase {
    public final SearchSettingsCollector errorHandler;
    public final OverlayManager method;
    public final TaskSource taskSource;

    public RegisterCall(int i, OverlayManager overlayManager, TaskSource taskSource, SearchSettingsCollector searchSettingsCollector) {
        super(i);
        this.taskSource = taskSource;
        this.method = overlayManager;
        this.errorHandler = searchSettingsCollector;
        // Checked at construction: mode 2 cannot be combined with auto-resolve, so such a call
        // never reaches execution.
        if (i == 2 && overlayManager.autoResolve) {
            throw new IllegalArgumentException("Best-effort write calls cannot pass methods that should auto-resolve missing features.");
        }
    }

    @Override // app.js.engine.RemoteCallBase
    public final boolean isAutoResolve(ClientRequest clientRequest) {
        return this.method.autoResolve;
    }

    @Override // app.js.engine.RemoteCallBase
    public final Feature[] getRequiredFeatures(ClientRequest clientRequest) {
        // The method's payload must be a Feature array, or this cast throws ClassCastException.
        return (Feature[]) this.method.payload;
    }

    @Override // app.js.engine.RemoteCallBase
    public final void fail(Status status) {
        // getClass throws NullPointerException if errorHandler is null.
        this.errorHandler.getClass();
        // A status whose i field is non-null becomes a ResolvableException, and any other status
        // becomes an ApiException.
        this.taskSource.setException(status.i != null ? new ResolvableException(status) : new ApiException(status));
    }

    @Override // app.js.engine.RemoteCallBase
    public final void failWith(RuntimeException runtimeException) {
        this.taskSource.setException(runtimeException);
    }

    @Override // app.js.engine.RemoteCallBase
    public final void execute(ClientRequest clientRequest) throws DeadObjectException {
        TaskSource taskSource = this.taskSource;
        try {
            // The consumer is the payload of the inner OverlayManager; it gets the client's
            // connection and the task source so that it can complete the task itself.
            OverlayManager overlayManager = this.method;
            ConnectionHandle connectionHandle = clientRequest.client;
            ((RemoteConsumer) ((OverlayManager) overlayManager.inner).payload).accept(connectionHandle, taskSource);
        } catch (DeadObjectException e) {
            // Rethrown without failing the task so the caller can handle the dead connection; this
            // catch must come before the RemoteException catch because DeadObjectException is a
            // subclass of it.
            throw e;
        } catch (RemoteException e10) {
            // Other remote errors are converted to a Status and go through fail, so they may
            // become resolvable.
            fail(RemoteCallBase.toStatus(e10));
        } catch (RuntimeException e11) {
            taskSource.setException(e11);
        }
    }

    @Override // app.js.engine.RemoteCallBase
    public final void registerListener(SearchResultCallback searchResultCallback, boolean z) {
        // The flag is stored in the callback's task map with this task as the key.
        Boolean valueOf = Boolean.valueOf(z);
        TaskSource taskSource = this.taskSource;
        ((Map) searchResultCallback.tasks).put(taskSource, valueOf);
        // Adds a listener, built from the callback and the task, to the task itself.
        taskSource.task.addListener(new c_2(13, searchResultCallback, taskSource));
    }
}
