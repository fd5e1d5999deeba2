package app.tagged;

/** A link to a secure-channel payload: the bytes to encrypt or decrypt. */
public class AdViewListener {
    public Object payload;

    public AdViewListener() {
    }

    /** The PCC channel's form: kind 18, the bytes set through setData. */
    public AdViewListener(int kind, boolean unused) {
    }

    public Object getData() {
        return payload;
    }

    public void setData(Object data) {
        this.payload = data;
    }
}
