/*
 * Builds the JCA Signature for an RSA algorithm. The base class's lookup supplies the instance.
 * For the PS algorithms, the number in the name sets the PSS digest, the MGF1 digest and the salt
 * length before the instance is returned.
 */
package security.jwt;

import jws.CryptoException;
import io.jsonwebtoken.SignatureAlgorithm;

import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

/** An RSA algorithm and key; the PS algorithms get their PSS parameters. */
public abstract class RsaSignatureBase extends SignatureBase {

    protected RsaSignatureBase(SignatureAlgorithm algorithm, Key key) {
        super(algorithm, key);
    }

    @Override
    public Signature createSignature() {
        Signature sig = super.createSignature();
        if (algorithm.name().startsWith("PS")) {
            // PS256 gives 256 bits: digest SHA-256, a 32-byte salt (256 / 8) and trailer field 1.
            int bits = Integer.parseInt(algorithm.name().substring(2));
            String digest = "SHA-" + bits;
            try {
                sig.setParameter(new PSSParameterSpec(digest, "MGF1", new MGF1ParameterSpec(digest), bits / 8, 1));
            } catch (InvalidAlgorithmParameterException e) {
                throw new CryptoException("Unsupported RSASSA-PSS parameters: " + e.getMessage(), e, 23);
            }
        }
        return sig;
    }
}
