package security.jwt;

/**
 * Implemented by the RSA and ECDSA verifiers that SignerSelector chooses.
 */
public interface SignatureVerifier {
    /**
     * Checks the signature of the given data.
     *
     * @param data      the signed payload
     * @param signature the signature to check
     * @return true if the signature matches, false otherwise
     */
    boolean verify(byte[] data, byte[] signature);
}
