package app.tagged;

/** A link to a secure-channel payload: the bytes to encrypt or decrypt. */
public class AdViewListener {
    public Object payload;
}
