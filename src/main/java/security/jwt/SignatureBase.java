/*
 * Keeps an algorithm and its key, and looks up a new JCA Signature by the algorithm's JCA name;
 * the RSA subclass adds PSS parameters to it.
 */
package security.jwt;

import jws.CryptoException;
import io.jsonwebtoken.SignatureAlgorithm;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;

/** Holds a signature algorithm and its key, and creates the JCA Signature for the algorithm. */
public abstract class SignatureBase {

    public final SignatureAlgorithm algorithm;
    public final Key key;

    protected SignatureBase(SignatureAlgorithm algorithm, Key key) {
        this.algorithm = algorithm;
        this.key = key;
    }

    public Signature createSignature() {
        try {
            return Signature.getInstance(algorithm.getJcaName());
        } catch (NoSuchAlgorithmException e) {
            // A provider without the algorithm turns the checked exception into an unchecked
            // CryptoException that names the family and the JCA name.
            throw new CryptoException("Unavailable " + algorithm.getFamilyName() + " Signature algorithm '"
                    + algorithm.getJcaName() + "'.", e, 23);
        }
    }
}
