package app.dispatch5;

import android.content.Context;

import java.util.HashMap;

/**
 * A holder with a kind tag. As a query state (kind 7) it keeps the last query and, per source, the
 * query length at which that source gave no results; as camera size quirks it holds the extra
 * size quirk, null when the device has none.
 */
public final class SizeQuirks {
    public final int kind;
    public final Object target;
    public final Object argument;
    public Object lastQuery = "";
    public final HashMap<Object, Integer> emptyResultLengths = new HashMap<>();
    public Object extraSizeQuirk;

    public SizeQuirks(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    public SizeQuirks(int kind) {
        this(kind, null, null);
    }

    public SizeQuirks(Object target) {
        this(0, target, null);
    }

    public SizeQuirks(Object target, Object argument) {
        this(1, target, argument);
    }

    public Object create(Context context) {
        return target;
    }
}
