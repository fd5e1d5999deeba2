/*
 * Verifies ECDSA signatures with the public key held by SignatureBase. It accepts either
 * DER-encoded signatures or raw fixed-length r||s signatures. The expected raw length is chosen
 * from the algorithm, and a raw signature is rewritten by toDerSignature into the DER SEQUENCE of
 * two INTEGERs before Signature.verify runs.
 */
package security.jwt;

import errors.ElfException;

import jws.CryptoException;
import io.jsonwebtoken.SignatureAlgorithm;

import java.security.Key;
import java.security.PublicKey;
import java.security.Signature;
import java.util.HashMap;

public final class EcdsaSignatureVerifier extends SignatureBase implements SignatureVerifier {

    // Curve names per algorithm; the map is built but not kept.
    static {
        HashMap map = new HashMap();
        map.put(SignatureAlgorithm.ES256, "secp256r1");
        map.put(SignatureAlgorithm.ES384, "secp384r1");
        map.put(SignatureAlgorithm.ES512, "secp521r1");
    }

    /**
     * Converts a concatenated (r || s) Elliptic Curve signature to ASN1 / DER
     * encoding.
     *
     * @param concatenatedSignature The concatenated signature to convert
     * @return A byte array containing the ASN1 / DER encoding of the
     * concatenated signature
     */
    public static byte[] toDerSignature(final byte[] concatenatedSignature) {
        // Retrieve r
        // Skip leading zeroes
        int rOffset = (concatenatedSignature.length / 2);
        int rLength;
        // Counts down from half the input length past leading zero bytes of r. For example, a
        // 64-byte input starting 0x00, 0x85 gives rLength 31 and rStart 1.
        for (rLength = rOffset; rLength > 0 && concatenatedSignature[rOffset - rLength] == 0; rLength--) {
        }
        int rStart = rOffset - rLength;

        // Insert padding if first bit is not zero
        int rPadding;
        // DER integers are signed, so a first byte with its top bit set (negative as a Java byte)
        // needs one extra 0x00 before it; in the example 0x85 makes rPadding 32.
        if (concatenatedSignature[rStart] < 0) {
            rPadding = rLength + 1;
        } else {
            rPadding = rLength;
        }

        // Retrieve s
        // Skip leading zeroes
        int sLength;
        // Same scan for s over the second half, which starts at index rOffset.
        for (sLength = rOffset; sLength > 0 && concatenatedSignature[rOffset * 2 - sLength] == 0; sLength--) {
        }
        int sStart = rOffset * 2 - sLength;

        // Insert padding if first bit is not zero
        int sPadding;
        if (concatenatedSignature[sStart] < 0) {
            sPadding = sLength + 1;
        } else {
            sPadding = sLength;
        }

        // The 4 covers the tag and length byte of each INTEGER; with r padded to 32 and s at 32
        // bytes this is 68.
        int sequenceLength = rPadding + 4 + sPadding;
        // Above 255, the length would not fit the single byte that follows the 0x81 long-form
        // marker.
        if (sequenceLength > 255) {
            throw new ElfException(
                    "Invalid ECDSA signature format", 23);
        }

        int index = 1;
        final byte[] derEncodedSignature;
        // Below 128 the SEQUENCE length is one byte, giving rPadding + 6 + sPadding bytes (70 in
        // the example). From 128 to 255 it is written as 0x81 plus one byte, shifting everything
        // after it by one.
        if (sequenceLength < 128) {
            derEncodedSignature = new byte[rPadding + 6 + sPadding];
        } else {
            derEncodedSignature = new byte[rPadding + 7 + sPadding];
            derEncodedSignature[1] = (byte) 0x81;
            index = 2;
        }

        // DER Sequence
        derEncodedSignature[0] = 48;
        derEncodedSignature[index] = (byte) sequenceLength;

        derEncodedSignature[index + 1] = 2;
        derEncodedSignature[index + 2] = (byte) rPadding;

        // write r
        int sTagIndex = index + 3 + rPadding;
        // r is copied to the end of its slot, so any padding byte before it keeps the new array's
        // default zero.
        System.arraycopy(concatenatedSignature, rStart,
                derEncodedSignature, sTagIndex - rLength,
                rLength);

        // write s
        derEncodedSignature[sTagIndex] = 2;
        derEncodedSignature[sTagIndex + 1] = (byte) sPadding;

        // s likewise ends at the last array byte; in the example r fills indexes 5 to 35 and s
        // fills 38 to 69.
        System.arraycopy(concatenatedSignature, sStart,
                derEncodedSignature, sTagIndex + 2 + sPadding - sLength, sLength);

        return derEncodedSignature;
    }

    public EcdsaSignatureVerifier(SignatureAlgorithm alg, Key key) {
        super(alg, key);
    }

    @Override
    public boolean verify(byte[] data, byte[] signature) {
        final Signature sig = this.createSignature();
        final PublicKey key = (PublicKey) this.key;
        try {
            final SignatureAlgorithm algorithm = this.algorithm;
            final int concatLength;
            // In SignatureAlgorithm's declaration order, ordinals 7 to 9 are ES256, ES384 and
            // ES512. The lengths are the raw r||s sizes: twice 32, 48 and 66 bytes.
            switch (algorithm.ordinal()) {
                case 7:
                    concatLength = 64;
                    break;

                case 8:
                    concatLength = 96;
                    break;

                case 9:
                    concatLength = 132;
                    break;

                default:
                    throw new ElfException("Unsupported Algorithm: " + algorithm.name(), 23);
            }
            // Transcoding to DER if the signature is concatenated
            final byte[] derSignature = signature.length == concatLength || signature[0] != 48
                    ? toDerSignature(signature)
                    : signature;

            sig.initVerify(key);
            sig.update(data);
            return sig.verify(derSignature);
        } catch (Exception e) {
            // Failures from key setup, update or verify are rethrown as CryptoException code 23,
            // with the cause's message appended.
            String msg = "Unable to verify Elliptic Curve signature using configured ECPublicKey. " + e.getMessage();
            throw new CryptoException(
                    msg, e, 23);
        }
    }
}
