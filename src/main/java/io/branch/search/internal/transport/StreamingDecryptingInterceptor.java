/*
 * Does the same response decryption as DecryptingInterceptor but hands the body back as a stream.
 * The ciphertext is still read whole and decrypted in memory. For bncencv2 and bncencv3z, only
 * decompression is deferred, through an InflaterInputStream that inflates as the caller reads.
 */
package io.branch.search.internal.transport;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Okio;

import java.util.zip.InflaterInputStream;

import io.branch.search.internal.RemoteConfigManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;


public class StreamingDecryptingInterceptor extends DecryptingInterceptor {

    public StreamingDecryptingInterceptor(@NonNull RemoteConfigManager keyProvider) {
        super(keyProvider);
    }

    @NonNull @Override
    public Response decryptResponse(
            @NonNull Response response,
            @Nullable String contentEncoding,
            @Nullable String iv,
            @NonNull String key) throws IOException {

        ResponseBody originalBody = response.body();
        if (originalBody != null) {
            try {
                Response.Builder builder = response.newBuilder();
                // A length of -1 marks the size as unknown, since the inflated size is not known
                // until the stream has been read.
                builder.body(ResponseBody.create(
                        TransportConstants.jsonMediaType, -1L,
                        Okio.buffer(Okio.source(
                                decryptStream(originalBody, contentEncoding, iv, key)))));
                return builder.build();
            } finally {
                // Closing the original is harmless, because decryptStream has already copied its
                // bytes into memory.
                originalBody.close();
            }
        }

        if (originalBody != null) {
            originalBody.close();
        }
        return response;
    }

    public final InputStream decryptStream(@NonNull ResponseBody body,
                                           @Nullable String contentEncoding,
                                           @Nullable String iv,
                                           @NonNull String key) throws IOException {

        boolean isAesEncoded = "bncencv2".equals(contentEncoding);
        boolean isGzipAndAesEncoded = "bncencv3z".equals(contentEncoding); //AES version 3 + GZIP
        boolean isSaltedAesEncoded = "bncencv3".equals(contentEncoding); //Salted AES version 3
        try {
            byte[] decrypted = decryptIfNeeded(body, isAesEncoded, isGzipAndAesEncoded, isSaltedAesEncoded, iv, key);
            // Inflation is lazy, so corrupt compressed data shows up as a ZipException while the
            // body is read, not here, and it is not wrapped as EncryptionException.
            if (isAesEncoded || isGzipAndAesEncoded) {
                return new InflaterInputStream(new ByteArrayInputStream(decrypted));
            }
            return new ByteArrayInputStream(decrypted);
        } catch (GeneralSecurityException | IOException e) {
            throw new CryptoUtil.EncryptionException(e.getMessage());
        }
    }
}
