/*
 * Builds a request carrying a random nonce, checks the server's reply against that nonce and the
 * expected cluster, reads channel key ids and public keys from the verified claims, and seals data
 * with AES-GCM into a JSON envelope. buildRequest has to run first, because verifyResponse checks
 * the server's signature over the raw nonce bytes it produced. getCurrentKeyId and
 * findChannelPublicKey both read the claims that verifyResponse returns. Every method is static,
 * and the only shared state is the SecureRandom and the table of key-set claim names.
 */
package app.drasatia;


import android.util.Log;

import app.camera.compat.CompatHelper;
import app.config.DelegatingAdapter;
import app.utils.CommonUtils;

import io.sentry.MixedUiHelper;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.jsonwebtoken.Claims;

public abstract class DrasatiaProtocol {
    /**
     * findChannelPublicKey searches the sets in this order, so when two sets carry the same key_id
     * the previous set is chosen over current and next.
     */
    public static final String[] certificateKeySetNames = {"certificate_key_set_previous", "certificate_key_set_current", "certificate_key_set_next"};
    public static final SecureRandom secureRandom = new SecureRandom();

    /**
     * The checks run in a fixed order: the body's description must be success, then the JWT claims
     * must name the expected cluster, then the first two chain entries are passed to a helper that
     * yields an EC key, and that key must have signed the exact nonce bytes. Any failure,
     * including a missing JSON field or a chain with fewer than two entries, is rethrown as one
     * wrapping Exception. On success the claims are returned inside the adapter's delegate.
     */
    public static DelegatingAdapter verifyResponse(String response, byte[] nonce, String expectedClusterUuid) throws Exception {
        try {
            Log.w("DrasatiaUtils", "Begin verifying response");
            CompatHelper parsed = new CompatHelper(response, 6);
            JSONObject body = (JSONObject) parsed.config;
            if (!body.getString("description").equals("success")) {
                throw new Exception("description is not success");
            }
            Log.w("DrasatiaUtils", "Finish verifying response");
            Claims payload = parsed.verifyJwt();
            String clusterUuid = payload.get("cluster_uuid", String.class);
            if (!expectedClusterUuid.equals(clusterUuid)) {
                throw new Exception("Drasatia Cluster UUID mismatch. Expected: " + expectedClusterUuid + ", Actual: " + clusterUuid);
            }
            Log.w("DrasatiaUtils", "Begin verifying certificateChain");
            ArrayList chain = new ArrayList();
            JSONArray chainArray = body.getJSONObject("data").getJSONArray("certificate_chain");
            for (int i = 0; i < chainArray.length(); i++) {
                chain.add(chainArray.getString(i));
            }
            ECPublicKey leafKey = CommonUtils.getVerifiedEcPublicKey((String) chain.get(1), (String) chain.get(0));
            // The signature uses the URL-safe Base64 alphabet, and this decoder accepts it with or
            // without trailing padding.
            byte[] signatureBytes = Base64.getUrlDecoder().decode(body.getJSONObject("data").getString("nonce_signature"));
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initVerify(leafKey);
            // Only the raw nonce bytes are signed, not the request JSON, so the caller must pass
            // the same array that buildRequest produced.
            signature.update(nonce);
            if (!signature.verify(signatureBytes)) {
                throw new Exception("drasatia verify nonce failed");
            }
            Log.w("DrasatiaUtils", "Finish verifying certificateChain");
            DelegatingAdapter adapter = new DelegatingAdapter();
            adapter.delegate = payload;
            return adapter;
        } catch (Exception e) {
            throw new Exception("Response verification failed:", e);
        }
    }

    /**
     * A fresh 16-byte nonce goes into the JSON as unpadded URL-safe Base64, which is 22
     * characters. The raw bytes are also returned inside the helper, so the caller can later hand
     * them to verifyResponse.
     */
    public static MixedUiHelper buildRequest(String clusterUuid) throws JSONException {
        byte[] nonce = new byte[16];
        secureRandom.nextBytes(nonce);
        String json = new JSONObject().put("version", 1).put("cluster_uuid", clusterUuid).put("nonce", Base64.getUrlEncoder().withoutPadding().encodeToString(nonce)).toString();
        return new MixedUiHelper(12, json, nonce, false);
    }

    /**
     * Copies only the String-keyed entries of the current key set and returns its key_id. It
     * returns an empty string when that claim is absent or is not a map, and null when the map has
     * no key_id. An empty claim set throws instead.
     */
    public static String getCurrentKeyId(Claims payload) {
        if (payload.isEmpty()) {
            throw new RuntimeException("Drasatia payload is null");
        }
        Object keySet = payload.get("certificate_key_set_current");
        if (keySet instanceof Map) {
            Map map = (Map) keySet;
            HashMap entries = new HashMap();
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                if (entry.getKey() instanceof String) {
                    entries.put((String) entry.getKey(), entry.getValue());
                }
            }
            return (String) entries.get("key_id");
        }
        Log.e("DrasatiaUtils", "certificate_key_set_current is not a Map or is null");
        return "";
    }

    /**
     * Walks the previous, current and next key sets and returns the
     * secure_channel_session_public_key of the first set whose key_id equals keyId. A set that is
     * not a map is logged and skipped, and an empty string is returned when no set matches.
     */
    public static String findChannelPublicKey(Claims payload, String keyId) {
        for (int i = 0; i < 3; i++) {
            Object keySet = payload.get(certificateKeySetNames[i]);
            if (!(keySet instanceof Map)) {
                Log.e("DrasatiaUtils", "Unexpected type for certificateKeySet: " + String.valueOf(keySet == null ? null : keySet.getClass()));
            } else {
                Map map = (Map) keySet;
                HashMap entries = new HashMap();
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    if (entry.getKey() instanceof String) {
                        entries.put((String) entry.getKey(), entry.getValue());
                    }
                }
                if (keyId.equals(entries.get("key_id"))) {
                    return (String) entries.get("secure_channel_session_public_key");
                }
            }
        }
        return "";
    }

    /**
     * key must be 16, 24 or 32 bytes, or init throws. With the 16-byte tag, 10 bytes of input give
     * 12 + 10 + 16 = 38 bytes before Base64. The digest field is SHA-256 of the plaintext, not of
     * the ciphertext. publicKey is only Base64-encoded into the envelope and plays no part in the
     * encryption.
     */
    public static String encryptPayload(byte[] key, byte[] data, byte[] publicKey, String keyId) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Mode 1 is Cipher.ENCRYPT_MODE; the 128-bit tag length is why the ciphertext is 16 bytes
        // longer than data.
        cipher.init(1, secretKeySpec, new GCMParameterSpec(128, iv));
        byte[] ciphertext = cipher.doFinal(data);
        // 12-byte IV followed by ciphertext and tag
        byte[] encrypted = new byte[ciphertext.length + 12];
        System.arraycopy(iv, 0, encrypted, 0, 12);
        System.arraycopy(ciphertext, 0, encrypted, 12, ciphertext.length);
        // If SHA-256 is unavailable, the plaintext stands in for the digest. The 32-byte length
        // check below then throws unless data is exactly 32 bytes long.
        byte[] digest = data;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (encrypted.length == 0) {
            throw new IllegalArgumentException("encryptedData cannot be null or empty");
        }
        String dataBytes = Base64.getUrlEncoder().encodeToString(encrypted);
        Base64.getUrlDecoder().decode(dataBytes);
        String encodedPublicKey = Base64.getUrlEncoder().encodeToString(publicKey);
        if (digest == null || digest.length == 0) {
            throw new IllegalArgumentException("sha256Hash cannot be null or empty");
        }
        if (digest.length != 32) {
            throw new IllegalArgumentException("Invalid SHA-256 digest length");
        }
        String encodedDigest = Base64.getUrlEncoder().encodeToString(digest);
        if (keyId == null || keyId.isEmpty()) {
            throw new IllegalArgumentException("Key ID cannot be null or empty");
        }
        if (encodedPublicKey == null || encodedDigest == null || dataBytes == null) {
            throw new IllegalStateException("Required fields are missing");
        }
        return new JSONObject().put("version", 1).put("secure_channel_session_public_key", encodedPublicKey).put("key_id", keyId).put("digest", encodedDigest).put("data_bytes", dataBytes).toString();
    }
}
