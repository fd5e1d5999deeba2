// Stand-in for the Measurement SDK's phenotype flag (Firebase Analytics is not served at the
// versions tried): a named flag of one kind (0 long, 2 boolean, 3 string) in a flag set, with its
// default as its value (there is no flag server). i counts changes of the flag source, so that
// cached flag values are known to be stale; g is the SDK's shared flag context, unset here.
package com.google.android.gms.internal.measurement;

import java.util.concurrent.atomic.AtomicInteger;

public class K1_2 {
    public static final AtomicInteger i = new AtomicInteger();
    public static Object g;

    public final Object flagSet;
    public final String name;
    public final Object defaultValue;
    public final int kind;

    public K1_2(Object flagSet, String name, Object defaultValue, int kind) {
        this.flagSet = flagSet;
        this.name = name;
        this.defaultValue = defaultValue;
        this.kind = kind;
    }
}
