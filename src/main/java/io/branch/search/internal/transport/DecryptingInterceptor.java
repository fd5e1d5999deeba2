/*
 * Asks the server for encrypted responses and turns their bodies back into plain JSON. The request
 * gets the encryption header and the list of accepted encodings. Then the response's IV and
 * Content-Encoding pick the steps: bncencv2 is decrypted and decompressed, bncencv3z is decrypted
 * and gunzipped, and bncencv3 is decrypted only. Any other encoding passes the bytes through
 * unchanged. The whole body is read into memory, and every failure is rethrown as
 * EncryptionException.
 */
package io.branch.search.internal.transport;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.ResponseBody;

import io.branch.search.internal.RemoteConfigManager;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;


public class DecryptingInterceptor implements Interceptor {

    /**
     * The config is read on every request, so a changed key takes effect on the next call.
     */
    @NonNull public final RemoteConfigManager keyProvider;

    public DecryptingInterceptor(@NonNull RemoteConfigManager keyProvider) {
        this.keyProvider = keyProvider;
    }

    public byte[] decryptIfNeeded(@NonNull ResponseBody body,
                                  boolean isAesEncoded, boolean isGzipAndAesEncoded, boolean isSaltedAesEncoded,
                                  @Nullable String iv,
                                  @NonNull String key) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Once bytes() has read the body, it cannot be read again, so the caller must put a new
        // body on the response.
        byte[] dataBytes = body.bytes(); // the stream is consumed

        //if needed, decrypt
        if (isSaltedAesEncoded || isAesEncoded || isGzipAndAesEncoded) {
            // The IV is needed only for the encrypted encodings, so a plain response without
            // X-Branch-IV still passes.
            if (iv == null) {
                throw new CryptoUtil.EncryptionException("Missing X-Branch-IV for encrypted response");
            }
            dataBytes = CryptoUtil.decrypt(dataBytes, iv, key);
        }
        return dataBytes;
    }

    @NonNull
    public final byte[] decryptBody(@NonNull ResponseBody body,
                                    @Nullable String contentEncoding,
                                    @Nullable String iv,
                                    @NonNull String key) throws IOException {

        // The match is exact and case-sensitive. A null or unknown encoding leaves all three flags
        // false, and the bytes come back as read.
        boolean isAesEncoded = "bncencv2".equals(contentEncoding);
        boolean isGzipAndAesEncoded = "bncencv3z".equals(contentEncoding); //AES version 3 + GZIP
        boolean isSaltedAesEncoded = "bncencv3".equals(contentEncoding); //Salted AES version 3
        try {
            byte[] dataBytes = decryptIfNeeded(body, isAesEncoded, isGzipAndAesEncoded, isSaltedAesEncoded, iv, key);
            if (isAesEncoded) {
                dataBytes = PayloadCodec.decompress(dataBytes);
            } else if (isGzipAndAesEncoded) {
                dataBytes = PayloadCodec.decompressGzip(dataBytes);
            }
            return dataBytes;
        } catch (GeneralSecurityException | IOException e) {
            throw new CryptoUtil.EncryptionException(e.getMessage());
        }
    }

    @NonNull
    public Response decryptResponse(@NonNull Response response,
                                        @Nullable String contentEncoding,
                                        @Nullable  String iv,
                                        @NonNull String key) throws IOException {

        ResponseBody originalBody = response.body();
        if (originalBody != null) {
            try {
                Response.Builder builder = response.newBuilder();
                // The new body is typed as JSON whatever the original Content-Type was, and its
                // length is the decrypted byte count.
                builder.body(ResponseBody.create(
                        TransportConstants.jsonMediaType,
                        decryptBody(originalBody, contentEncoding, iv, key)));
                return builder.build();
            } finally {
                // The body has already been read in full, so closing it here only releases the
                // connection, and this runs even when decryption throws.
                originalBody.close();
            }
        }

        if (originalBody != null) {
            originalBody.close();
        }
        return response;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Interceptor.Chain c) throws IOException {
        Request req = c.request();

        // The key is read before proceeding, so this response is decrypted with the key in force
        // when the request started.
        String encryptionKey = keyProvider.getConfig().getEncryptionKey();

        Request.Builder reqB = req.newBuilder();
        // header() replaces any existing value, so a caller's own X-Branch-Encryption is
        // overwritten.
        reqB.header("X-Branch-Encryption", keyProvider.getConfig().getEncryptionHeader());
        reqB.header(
                "Accept-Encoding",
                "bncencv2,bncencv3,bncencv3z"
        );

        Response r = c.proceed(reqB.build());

        String iv = r.header("X-Branch-IV", null);
        String contentEncoding = r.header("Content-Encoding", null);

        return decryptResponse(r, contentEncoding, iv, encryptionKey);
    }
}
