package app.registry;

/** Hands a payload on with a kind tag that says how the receiver reads it. */
public final class BeltHolder {
    public final Object payload;
    public final int kind;

    public BeltHolder(Object payload, int kind) {
        this.payload = payload;
        this.kind = kind;
    }
}
