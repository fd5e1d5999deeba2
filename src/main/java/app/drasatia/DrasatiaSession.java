/*
 * Holds the state of one session, shared by the start task and SessionManager: the cluster to
 * verify, the ephemeral key pair and derived session key, the verified server claims, and a
 * future. That future fails if the task fails and resolves to TRUE when startSession finishes.
 */
package app.drasatia;

import app.dispatch5.SentryClient;

import java.security.KeyPair;
import java.util.concurrent.CompletableFuture;

import io.jsonwebtoken.Claims;

public final class DrasatiaSession {
    public final String clusterUuid;
    public KeyPair ephemeralKeyPair;
    public final CompletableFuture completion;
    public byte[] sessionKey;
    /**
     * volatile so a write from another thread is seen by the check in DrasatiaSessionTask.
     */
    public volatile boolean active;
    public String requestJson;
    public final SentryClient keepAlive;
    public Claims serverPayload;
    public final Object lock = new Object();

    public DrasatiaSession(String clusterUuid, String serverUrl) {
        this.active = true;
        this.clusterUuid = clusterUuid;
        this.keepAlive = new SentryClient(this, serverUrl);
        this.completion = new CompletableFuture();
    }
}
