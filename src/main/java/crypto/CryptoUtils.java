package crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The secure channel's key exchange (ECDH) and the AES-GCM decryption of its payloads. */
public final class CryptoUtils {
    private CryptoUtils() {
    }

    /** An EC public key sent as URL-safe base64 of its X.509 encoding. */
    public static PublicKey decodePublicKey(String encoded) throws GeneralSecurityException {
        byte[] bytes = Base64.getUrlDecoder().decode(encoded);
        return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(bytes));
    }

    /** The ECDH shared secret of our private key and the peer's public key, used as the AES key. */
    public static byte[] deriveEcdhSecret(ECPrivateKey privateKey, PublicKey peerKey) throws GeneralSecurityException {
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(privateKey);
        agreement.doPhase(peerKey, true);
        return agreement.generateSecret();
    }

    /** Decrypts a 12-byte IV followed by the ciphertext and its 128-bit tag, as UTF-8 text. */
    public static String decryptAesGcm(byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, data, 0, 12));
        byte[] plain = cipher.doFinal(Arrays.copyOfRange(data, 12, data.length));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
