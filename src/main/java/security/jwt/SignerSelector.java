/*
 * Picks a SignatureVerifier from the algorithm's ordinal and keeps it in signer. The key goes
 * through Preconditions.notNull first. An ordinal outside the handled cases throws
 * IllegalArgumentException, so signer is set only for HMAC, RSA, RSA-PSS and EC algorithms.
 */
package security.jwt;

import checks.Preconditions;

import app.delegate.TaggedDelegate;

import io.jsonwebtoken.SignatureAlgorithm;

import java.nio.charset.Charset;
import java.security.Key;
import java.security.interfaces.ECPublicKey;

public final class SignerSelector {

    public static final Charset ASCII = Charset.forName("US-ASCII");
    public final SignatureVerifier signer;

    /**
     * Picks the signature verifier for the algorithm's ordinal and the given key.
     *
     * @param algorithm                 the algorithm used to sign the JWS
     * @param signatureVerificationKey  the key used to check the JWS signature
     */
    public SignerSelector(final SignatureAlgorithm algorithm, final Key signatureVerificationKey) {
        Preconditions.notNull(
                signatureVerificationKey, "Signing Key cannot be null.");
        switch (algorithm.ordinal()) {
            // In SignatureAlgorithm's order, ordinals 1 to 3 are HS256 to HS512, 4 to 6 are RS256
            // to RS512, and 10 to 12 are PS256 to PS512; RS and PS share RsaSignatureVerifier.
            case 1:
            case 2:
            case 3:
                this.signer = new TaggedDelegate(algorithm, signatureVerificationKey);
                break;

            case 4:
            case 5:
            case 6:
            case 10:
            case 11:
            case 12:
                this.signer = new RsaSignatureVerifier(algorithm, signatureVerificationKey);
                break;

            case 7:
            case 8:
            case 9:
                this.signer = new EcdsaSignatureVerifier(algorithm, signatureVerificationKey);
                // The verifier is built before these checks, so if a check throws the selector is
                // never completed and the new verifier is dropped.
                Preconditions.isTrue("SignatureAlgorithm must be an Elliptic Curve algorithm.",
                        algorithm.name().startsWith("ES"));
                Preconditions.isTrue("Elliptic Curve signature validation requires an ECPublicKey instance.",
                        signatureVerificationKey instanceof ECPublicKey);
                break;

            // Ordinal 0, NONE, lands here as well as any ordinal not listed above.
            default:
                throw new IllegalArgumentException("The '" + algorithm.name() + "' algorithm cannot be used for signing.");

        }
    }
}
