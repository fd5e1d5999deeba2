/*
 * Signature holder for HMAC algorithms; it only passes the algorithm and key to SignatureBase.
 */
package security.jwt;

import io.jsonwebtoken.SignatureAlgorithm;

import java.security.Key;

public final class HmacSigner extends SignatureBase {

    public HmacSigner(SignatureAlgorithm alg, Key key) {
        super(alg, key);
    }
}
