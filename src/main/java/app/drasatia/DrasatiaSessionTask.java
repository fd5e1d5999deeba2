/*
 * Supplier that starts a session handshake. It refuses to run once the session is inactive, builds
 * a request carrying a nonce, stores the request JSON on the session, and hands the send to a
 * background pool together with a handler object that holds the request. Any failure before the
 * send is queued completes the session's future exceptionally and is rethrown as a
 * CompletionException.
 */
package app.drasatia;

import app.dispatch5.SentryClient;
import app.settings.AutoSuggestCache;
import app.tasks2.SwitchTask;

import android.util.Log;

import io.sentry.MixedUiHelper;

import results.CompletableResult;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public final class DrasatiaSessionTask implements Supplier {
    public final CompletableResult result;
    public final DrasatiaSession session;
    public final String clusterUuid;
    public final String serverUrl;

    public DrasatiaSessionTask(DrasatiaSession session, String clusterUuid, String serverUrl, CompletableResult result) {
        this.session = session;
        this.clusterUuid = clusterUuid;
        this.serverUrl = serverUrl;
        this.result = result;
    }

    /**
     * Returns TRUE as soon as the send is queued, not when the server answers; the reply is
     * handled later by the queued work.
     */
    @Override
    public final Object get() {
        DrasatiaSession session = this.session;
        String clusterUuid = this.clusterUuid;
        String serverUrl = this.serverUrl;
        CompletableResult result = this.result;
        try {
            if (!session.active) {
                Log.w("DrasatiaService", "Session already closed, aborting async task");
                throw new CompletionException(new IllegalStateException("Session inactive"));
            }
            MixedUiHelper signRequest = DrasatiaProtocol.buildRequest(clusterUuid);
            session.requestJson = (String) signRequest.getPrimary();
            SentryClient keepAlive = session.keepAlive;
            String str = session.requestJson;
            AutoSuggestCache autoSuggestCache = new AutoSuggestCache(session, serverUrl, result, signRequest);
            ExecutorService sendExecutor = Executors.newCachedThreadPool();
            CompletableFuture.runAsync(new SwitchTask(keepAlive, str, autoSuggestCache, 16), sendExecutor);
            // shutdown only stops new submissions, so the send already queued still runs, and the
            // pool's threads end once they fall idle.
            sendExecutor.shutdown();
        } catch (Exception e) {
            session.completion.completeExceptionally(e);
            throw new CompletionException(e);
        }
        return Boolean.TRUE;
    }
}
