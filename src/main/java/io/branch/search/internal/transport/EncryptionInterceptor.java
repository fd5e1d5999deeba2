/*
 * Encrypts outgoing request bodies. The body is buffered, compressed and AES-encrypted under a
 * fresh 16-character IV. It is then resent with the IV, the encryption header and Content-Encoding
 * bncencv2, the same encoding DecryptingInterceptor decompresses after decrypting. Requests
 * without a body go through untouched.
 */
package io.branch.search.internal.transport;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okio.Buffer;
import okio.BufferedSink;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import io.branch.search.internal.AnalyticsManager;
import io.branch.search.internal.RemoteConfigManager;

import java.io.IOException;
import java.security.GeneralSecurityException;


public class EncryptionInterceptor implements Interceptor {

    @NonNull public final RemoteConfigManager keyProvider;
    @NonNull public final AnalyticsManager logger;

    public EncryptionInterceptor(@NonNull RemoteConfigManager keyProvider,
                                 @NonNull AnalyticsManager analytics) {
        this.keyProvider = keyProvider;
        this.logger = analytics;
    }

    @Nullable
    public final RequestBody encryptBody(@Nullable final RequestBody body,
                                                  @NonNull final String iv) throws IOException {
        if (body == null) return null;

        // The body is encrypted with getEncryptionKey, while the request header carries
        // getEncryptionHeader, as DecryptingInterceptor also does.
        String encryptionKey = keyProvider.getConfig().getEncryptionKey();
        Buffer bodyBuffer = new Buffer();
        try {
            // The whole body is buffered in memory, so a one-shot body is consumed here and only
            // the encrypted copy is sent.
            body.writeTo(bodyBuffer);
            byte[] content = bodyBuffer.readByteArray(bodyBuffer.size());
            // Compression comes first because ciphertext does not compress. The server reverses
            // the order: it decrypts, then decompresses.
            byte[] postData = CryptoUtil.encrypt(PayloadCodec.compress(content), iv, encryptionKey);

            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return body.contentType();
                }

                @Override
                public long contentLength() {
                    // The length is known exactly, because the ciphertext is fully built before
                    // the body is created.
                    return postData.length;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    sink.write(postData);
                    sink.close();
                }
            };
        } catch (GeneralSecurityException e) {
            // Only GeneralSecurityException is logged before wrapping, and IOExceptions from
            // writing the original body pass through unlogged.
            logger.logError("EncryptionInterceptor.maybeEncode", e);
            throw new CryptoUtil.EncryptionException(e.getMessage());
        }
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Interceptor.Chain c) throws IOException {
        // Sixteen alphanumeric ASCII characters give 16 UTF-8 bytes, the IV length createCipher
        // needs.
        final String iv = CryptoUtil.randomAlphanumeric(16);
        final String encKey = keyProvider.getConfig().getEncryptionHeader();

        final Request req = c.request();
        final RequestBody body = req.body();

        // A bodyless request such as a GET carries none of the encryption headers.
        if (body == null) {
            return c.proceed(req);
        }

        Request.Builder reqB = req.newBuilder();
        RequestBody enBody = encryptBody(body, iv);

        reqB.method(req.method(), enBody);
        reqB.header("X-Branch-Encryption", encKey);
        reqB.header("X-Branch-IV", iv);
        // addHeader appends, so any Content-Encoding already on the request stays next to
        // bncencv2.
        reqB.addHeader(
                "Content-Encoding",
                "bncencv2"
        );

        return c.proceed(reqB.build());
    }
}
