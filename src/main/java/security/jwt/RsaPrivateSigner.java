/*
 * RSA signer built on RsaSignatureBase; it passes the algorithm and private key straight through.
 */
package security.jwt;

import io.jsonwebtoken.SignatureAlgorithm;

import java.security.Key;

public final class RsaPrivateSigner extends RsaSignatureBase {

    public RsaPrivateSigner(SignatureAlgorithm algorithm, Key key) {
        super(algorithm, key);
    }
}
