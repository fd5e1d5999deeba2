package app.search.expression;

/** A payload handed on with a tag that says how the receiver reads it. */
public final class TaggedHolder {
    public final Object payload;
    public final int tag;
    public final boolean flag;

    public TaggedHolder(Object payload, int tag) {
        this.payload = payload;
        this.tag = tag;
        this.flag = false;
    }

    public TaggedHolder(int tag, boolean flag) {
        this.payload = null;
        this.tag = tag;
        this.flag = flag;
    }
}
