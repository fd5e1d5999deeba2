package jws;

import errors.ElfException;

/** A signature that cannot be computed or checked with the configured key. */
public class CryptoException extends ElfException {

    public CryptoException(String message, Throwable cause, int kind) {
        super(message, cause, kind);
    }
}
