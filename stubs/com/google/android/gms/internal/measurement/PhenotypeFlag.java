// Stand-in for the Measurement SDK's phenotype flags (Firebase Analytics is not served at the
// versions tried): a flag and its default value. There is no flag server, so the default is the
// value; a flag set's holder (its field h) hands out the flag set itself.
package com.google.android.gms.internal.measurement;

public final class PhenotypeFlag {
    private final Object defaultValue;

    public PhenotypeFlag(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** The flag's value. */
    public Object a() {
        return defaultValue;
    }

    /** As a holder: the flag set it holds. */
    public Object get() {
        return this;
    }
}
