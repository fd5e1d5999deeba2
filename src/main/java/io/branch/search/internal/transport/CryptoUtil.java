/*
 * Holds AES/CBC/PKCS5Padding encryption and decryption with a key and IV given as strings, plus
 * random alphanumeric strings used as IVs. Each encrypt or decrypt call builds a fresh Cipher from
 * the UTF-8 bytes of both strings, so no cipher state is shared between calls. EncryptionException
 * is an IOException, so crypto failures can leave OkHttp interceptor methods that only declare
 * IOException.
 */
package io.branch.search.internal.transport;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class CryptoUtil {

    /**
     * The IV's UTF-8 bytes must number 16, the AES block size, or init throws
     * InvalidAlgorithmParameterException. The key's bytes must be 16, 24 or 32 long, or it throws
     * InvalidKeyException.
     */
    public static Cipher createCipher(
            int cipherMode, @NonNull String iv, @NonNull String key) throws
            UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

        AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv.getBytes("utf-8"));
        SecretKey secretKey = new SecretKeySpec(key.getBytes("utf-8"), "AES");
        String algType = "AES/CBC/PKCS5Padding";

        Cipher cipher = Cipher.getInstance(algType);
        cipher.init(cipherMode, secretKey, ivSpec);

        return cipher;
    }

    @NonNull
    public static byte[] decrypt(@NonNull byte[] input, @NonNull String iv,
                                 @NonNull String key) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // Input whose length is not a multiple of 16 throws IllegalBlockSizeException, and a wrong
        // key or IV usually shows up as BadPaddingException.
        return createCipher(Cipher.DECRYPT_MODE, iv, key).doFinal(input);
    }

    /**
     * Generates a psuedorandom alphanumeric string of the specified length.
     *
     * @param count The desired length of the random string.
     * @return A pseudorandom alphanumeric string of the specified length.
     */
    public static String randomAlphanumeric(int count) {
        // There are 62 symbols, each drawn uniformly by SecureRandom. A count of 0 yields an empty
        // string, and a negative count throws when the StringBuilder is created.
        char[] chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
        Random rand = new SecureRandom();

        StringBuilder builder = new StringBuilder(count);

        for (int i = 0; i < count; i++) {
            builder.append(chars[rand.nextInt(chars.length)]);
        }

        return builder.toString();
    }

    @NonNull
    public static byte[] encrypt(@NonNull byte[] input, @NonNull String iv,
                                 @NonNull String key) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // PKCS5 padding always adds 1 to 16 bytes, so a 20-byte input becomes 32 bytes and a
        // 16-byte input also becomes 32.
        return createCipher(Cipher.ENCRYPT_MODE, iv, key).doFinal(input);
    }

    /**
     * getMessage is overridden to return the stored field, which may be null, because the
     * superclass message is never set.
     */
    public static class EncryptionException extends IOException {
        public final String message;

        public EncryptionException(String message) {
            this.message = message;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }

}
