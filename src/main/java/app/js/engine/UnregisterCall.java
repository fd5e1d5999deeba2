/*
 * Handles mode 4 by removing the null key from the client's registeredListeners. If no listener is
 * stored under that key the task gets FALSE; if one is, ClassCastException is thrown and ends up
 * on the task. isAutoResolve and getRequiredFeatures make the same null-key check before returning
 * false and null.
 */
package app.js.engine;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;

import api.ApiException;

import app.dispatch5.SearchResultCallback;

import v4.TaskSource;

public final class UnregisterCall extends RemoteCallBase {
    public final TaskSource taskSource;

    public UnregisterCall(TaskSource taskSource) {
        // Always built with mode 4; there is nothing to configure here.
        super(4);
        this.taskSource = taskSource;
    }

    @Override // app.js.engine.RemoteCallBase
    public final boolean isAutoResolve(ClientRequest clientRequest) {
        // A non-null entry under the null key throws; otherwise the call never auto-resolves.
        if (clientRequest.registeredListeners.get(null) != null) {
            throw new ClassCastException();
        }
        return false;
    }

    @Override // app.js.engine.RemoteCallBase
    public final Feature[] getRequiredFeatures(ClientRequest clientRequest) {
        // With no entry under the null key the call needs no features.
        if (clientRequest.registeredListeners.get(null) != null) {
            throw new ClassCastException();
        }
        return null;
    }

    @Override // app.js.engine.RemoteCallBase
    public final void fail(Status status) {
        this.taskSource.setException(new ApiException(status));
    }

    @Override // app.js.engine.RemoteCallBase
    public final void failWith(RuntimeException runtimeException) {
        this.taskSource.setException(runtimeException);
    }

    @Override // app.js.engine.RemoteCallBase
    public final void execute(ClientRequest clientRequest) throws DeadObjectException {
        try {
            doUnregister(clientRequest);
        } catch (DeadObjectException e) {
            // Unlike RegisterCall, a dead connection fails the task before the exception is
            // rethrown, so callers waiting on the task see the failure.
            fail(RemoteCallBase.toStatus(e));
            throw e;
        } catch (RemoteException e10) {
            fail(RemoteCallBase.toStatus(e10));
        } catch (RuntimeException e11) {
            // This also catches the ClassCastException from doUnregister, so that failure lands on
            // the task instead of escaping.
            this.taskSource.setException(e11);
        }
    }

    /**
     * Left empty, so this call's task is never added to the callback's map.
     */
    @Override // app.js.engine.RemoteCallBase
    public final void registerListener(SearchResultCallback searchResultCallback, boolean z) {
    }

    public final void doUnregister(ClientRequest clientRequest) throws RemoteException {
        // remove returns null both when the key is absent and when it maps to null, and either
        // case yields FALSE.
        if (clientRequest.registeredListeners.remove(null) == null) {
            this.taskSource.setResult(Boolean.FALSE);
        } else {
            throw new ClassCastException();
        }
    }
}
