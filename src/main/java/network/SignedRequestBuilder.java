package network;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds a request to a signed endpoint: the parameters in key order, plainText AES-encrypted
 * under the SHA-256 of aesKey (the callers' keys are not AES key sizes) as "data", and "sign",
 * the HMAC-SHA256 of the parameter string under secret. A body,
 * when set, is sent as JSON by POST; otherwise the request is a GET.
 */
public final class SignedRequestBuilder {
    public final String url;
    public String secret;
    public String aesKey;
    public String plainText;
    private final TreeMap<String, String> params = new TreeMap<>();
    private String body;

    public SignedRequestBuilder(String url) {
        this.url = url;
    }

    public void addParams(Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            params.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
    }

    public void setBody(String body) {
        this.body = body;
    }

    /** The body as a caller that passes two unused flags sets it. */
    public void setBody(String body, boolean unused1, boolean unused2) {
        setBody(body);
    }

    public Request build() throws Exception {
        TreeMap<String, String> signed = new TreeMap<>(params);
        if (plainText != null && aesKey != null) {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(aesKey.getBytes(StandardCharsets.UTF_8)), "AES"));
            signed.put("data", Base64.encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
        }
        StringBuilder text = new StringBuilder();
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        if (secret != null) {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sign = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                sign.append(String.format("%02x", b));
            }
            builder.addQueryParameter("sign", sign.toString());
        }
        Request.Builder request = new Request.Builder().url(builder.build());
        if (body != null) {
            request.post(RequestBody.create(body, MediaType.get("application/json; charset=utf-8")));
        }
        return request.build();
    }
}
