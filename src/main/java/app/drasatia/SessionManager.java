/*
 * Finishes a session handshake once the server's reply has arrived. It verifies the reply against
 * the request's nonce, picks the server's channel key for the current key id, and derives the
 * session key by ECDH with a fresh P-256 key pair. It then schedules keep-alive work on the
 * session's executor and resolves the session's future with TRUE.
 */
package app.drasatia;

import app.dispatch5.SentryClient;
import app.task2.TaskDispatcher;
import app.utils.CommonUtils;

import io.sentry.MixedUiHelper;

import results.CompletableResult;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import io.jsonwebtoken.Claims;

public abstract class SessionManager {
    public static final ConcurrentHashMap sessions = new ConcurrentHashMap();

    /**
     * Returns null instead of throwing if building the JSON fails.
     */
    public static String buildResultJson(int result, String sessionId) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("result", result);
            jSONObject.put("session_id", sessionId);
            return jSONObject.toString();
        } catch (JSONException unused) {
            return null;
        }
    }

    /**
     * Requires the app context to be set. The key pair is generated and stored before
     * verification, so a failed verification leaves a new key pair on the session. In that case
     * the exception reaches the caller and the future stays incomplete.
     */
    public static void startSession(DrasatiaSession session, String endpoint, CompletableResult completableResult, MixedUiHelper request, String response) throws Exception {
        if (PlatformHelper.appContext == null) {
            throw new IllegalStateException("PackageUtils not initialized! Call init() first.");
        }
        String clusterUuid = session.clusterUuid;
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC");
        keyPairGenerator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair keyPair = keyPairGenerator.generateKeyPair();
        session.ephemeralKeyPair = keyPair;
        // The request's secondary (its nonce) is what the server's signature must cover.
        Claims payload = (Claims) DrasatiaProtocol.verifyResponse(response, (byte[]) request.getSecondary(), clusterUuid).delegate;
        session.serverPayload = payload;
        String currentKeyId = DrasatiaProtocol.getCurrentKeyId(payload);
        // When no key set matches, an empty string is what reaches decodePublicKey.
        PublicKey serverKey = CommonUtils.decodePublicKey(DrasatiaProtocol.findChannelPublicKey(session.serverPayload, currentKeyId));
        session.sessionKey = CommonUtils.deriveEcdhSecret((ECPrivateKey) keyPair.getPrivate(), serverKey);
        SentryClient keepAlive = session.keepAlive;
        ScheduledExecutorService scheduler = (ScheduledExecutorService) keepAlive.executor;
        // The keep-alive executor is reused unless it was never created or has been shut down. A
        // restart after shutdown therefore gets a fresh single-thread scheduler.
        if (scheduler == null || scheduler.isShutdown()) {
            keepAlive.executor = Executors.newSingleThreadScheduledExecutor();
        }
        // The first run comes after 1 day, and each later run 15 days after the previous one ends,
        // because scheduleWithFixedDelay measures the gap from completion. The returned handle is
        // stored on the keep-alive client.
        keepAlive.scheduledTask = ((ScheduledExecutorService) keepAlive.executor).scheduleWithFixedDelay(new TaskDispatcher(keepAlive, 6), 1L, 15L, TimeUnit.DAYS);
        session.completion.complete(Boolean.TRUE);
    }
}
