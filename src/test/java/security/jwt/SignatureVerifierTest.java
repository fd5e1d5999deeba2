/*
 * Tests that the RSA and ECDSA verifiers accept signatures the JCA makes over the same bytes and
 * reject them once the signature or the data changes. A fresh key pair is generated per check, and
 * the sign helper makes the reference signature with its private key. The PSS test gets its
 * Signature from RsaPrivateSigner.createSignature, signs with it directly, and checks the result
 * with a verifier built on the private key.
 */
package security.jwt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.jsonwebtoken.SignatureAlgorithm;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {

    /**
     * Signs data with the pair's private key under the named JCA algorithm and returns the raw
     * signature bytes that the verifiers' verify takes.
     */
    private static byte[] sign(String jca, KeyPair pair, byte[] data) throws Exception {
        Signature sig = Signature.getInstance(jca);
        sig.initSign(pair.getPrivate());
        sig.update(data);
        return sig.sign();
    }

    @Test
    public void checksRsaAndEcdsaTokenSignatures() throws Exception {
        byte[] data = "eyJhbGciOiJSUzI1NiJ9.eyJzdWIiOiJ1In0".getBytes(StandardCharsets.US_ASCII);
        KeyPairGenerator rsaGen = KeyPairGenerator.getInstance("RSA");
        rsaGen.initialize(2048);
        KeyPair rsa = rsaGen.generateKeyPair();
        byte[] rsaSig = sign("SHA256withRSA", rsa, data);

        assertTrue(new RsaSignatureVerifier(SignatureAlgorithm.RS256, rsa.getPublic()).verify(data, rsaSig));
        // A private key re-signs the data and compares the bytes.
        assertTrue(new RsaSignatureVerifier(SignatureAlgorithm.RS256, rsa.getPrivate()).verify(data, rsaSig));
        // Flipping the low bit of byte 10 gives a different signature of the same length, so the
        // public-key verifier must reject it on content, not on size.
        rsaSig[10] ^= 1;
        assertFalse(new RsaSignatureVerifier(SignatureAlgorithm.RS256, rsa.getPublic()).verify(data, rsaSig));

        KeyPairGenerator ecGen = KeyPairGenerator.getInstance("EC");
        // A 256-bit EC key, the size ES256 signs with.
        ecGen.initialize(256);
        KeyPair ec = ecGen.generateKeyPair();
        byte[] ecSig = sign("SHA256withECDSA", ec, data);
        EcdsaSignatureVerifier ecdsa = new EcdsaSignatureVerifier(SignatureAlgorithm.ES256, ec.getPublic());
        assertTrue(ecdsa.verify(data, ecSig));
        // The same valid signature over other bytes must fail, so the verifier checks the data as
        // well as the signature.
        assertFalse(ecdsa.verify("other".getBytes(StandardCharsets.US_ASCII), ecSig));
    }

    @Test
    public void privateKeyChecksPssSignatures() throws Exception {
        byte[] data = "eyJhbGciOiJQUzI1NiJ9.eyJzdWIiOiJ1In0".getBytes(StandardCharsets.US_ASCII);
        // The key is generated at the provider's default size, with no initialize call.
        KeyPair rsa = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // PSS signing is randomized, so signing the data again never gives the same bytes.
        Signature pss = new RsaPrivateSigner(SignatureAlgorithm.PS256, rsa.getPrivate()).createSignature();
        // The PS256 Signature from createSignature is initialised and fed here by the test, so the
        // signature comes straight from that object.
        pss.initSign(rsa.getPrivate());
        pss.update(data);

        // Re-signing cannot reproduce these bytes, so this passes only if the private-key verifier
        // checks PS256 without relying on a byte comparison.
        assertTrue(new RsaSignatureVerifier(SignatureAlgorithm.PS256, rsa.getPrivate()).verify(data, pss.sign()));
    }
}
