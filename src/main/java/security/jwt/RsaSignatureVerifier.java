package security.jwt;

import checks.Preconditions;

import jws.CryptoException;
import io.jsonwebtoken.SignatureAlgorithm;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

/**
 * Verifies with a public key directly (for a PS algorithm, derived from the key when it is an RSA
 * CRT private key), or with other private keys by signing the data again and comparing the bytes.
 */
public final class RsaSignatureVerifier extends RsaSignatureBase implements SignatureVerifier {

    public final RsaPrivateSigner signer;

    /**
     * Creates a verifier for the given RSA algorithm and key.
     *
     * @param alg                        the RSA algorithm to use
     * @param signatureVerificationKey   either an {@link RSAPrivateKey} or an {@link RSAPublicKey}
     * @throws IllegalArgumentException if the key is neither an RSA private nor an RSA public key
     */
    public RsaSignatureVerifier(final SignatureAlgorithm alg, Key signatureVerificationKey) {
        super(alg, signatureVerificationKey);

        // A private key gets an RsaPrivateSigner. A public key leaves signer null.
        final boolean signUsingPrivate = signatureVerificationKey instanceof RSAPrivateKey;

        // Any other key type fails here, after super has already run.
        Preconditions.isTrue(
                "RSA Signature validation requires either a RSAPublicKey or RSAPrivateKey instance.",
                signUsingPrivate || signatureVerificationKey instanceof RSAPublicKey);

        final RsaPrivateSigner privateSigner;
        if (signUsingPrivate) {
            privateSigner = new RsaPrivateSigner(alg, signatureVerificationKey);
            if (!(signatureVerificationKey instanceof PrivateKey) || !(signatureVerificationKey instanceof RSAKey)) {
                final String msg = "RSA signatures must be computed using an RSA PrivateKey.  The specified key of type "
                        + signatureVerificationKey.getClass().getName() + " is not an RSA PrivateKey.";
                throw new IllegalArgumentException(msg);
            }
        } else {
            privateSigner = null;
        }
        this.signer = privateSigner;
    }

    @Override
    public boolean verify(final byte[] data, final byte[] signature) {
        final Key key = algorithm.name().startsWith("PS") ? publicKeyFor(this.key) : this.key;

        // The branch follows the key's runtime type, not whether the signer field is set.
        if (key instanceof PublicKey) {
            // createSignature is outside the try, so its failures are not wrapped in
            // CryptoException.
            final Signature sig = this.createSignature();
            try {
                PublicKey pubKey = (PublicKey) key;

                sig.initVerify(pubKey);
                sig.update(data);
                return sig.verify(signature);
            } catch (final Exception e) {
                final String msg = "Unable to verify RSA signature using configured PublicKey. " + e.getMessage();
                throw new CryptoException(
                        msg, e, 23);
            }
        } else {
            // the key is an RSAPrivateKey so we sign the data to see if we can match the provided signature.
            Preconditions.notNull(signer,
                    "RSA Signer instance cannot be null.  This is a bug.  Please report it.");

            // just sign the input and then compare signatures:
            byte[] computed;
            try {
                // A match requires the scheme to produce identical bytes every time it signs the
                // same data.
                PrivateKey privateKey = (PrivateKey) signer.key;
                final Signature sig = signer.createSignature();
                sig.initSign(privateKey);
                sig.update(data);
                computed = sig.sign();
            } catch (InvalidKeyException e) {
                throw new CryptoException("Invalid RSA PrivateKey. " + e.getMessage(), e, 23);
            } catch (SignatureException e) {
                throw new CryptoException("Unable to calculate signature using RSA PrivateKey. " + e.getMessage(), e, 23);
            }

            // A null or different-length signature returns false rather than throwing.
            return Arrays.equals(computed, signature);
        }
    }

    private static Key publicKeyFor(final Key key) {
        if (!(key instanceof RSAPrivateCrtKey)) {
            return key;
        }
        final RSAPrivateCrtKey crtKey = (RSAPrivateCrtKey) key;
        try {
            return KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(crtKey.getModulus(), crtKey.getPublicExponent()));
        } catch (GeneralSecurityException e) {
            throw new CryptoException("Unable to derive RSA PublicKey from PrivateKey. " + e.getMessage(), e, 23);
        }
    }
}
