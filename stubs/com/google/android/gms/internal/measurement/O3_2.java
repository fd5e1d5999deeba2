// Stand-in for one of the Measurement SDK's flag sets (Firebase Analytics is not served at the
// versions tried): the flags its callers read, at their defaults (see PhenotypeFlag).
package com.google.android.gms.internal.measurement;

public final class O3_2 {
    public static final PhenotypeFlag h = new PhenotypeFlag(null);

    // Loads the flag set before a flag is read; the stand-in's flags are fixed, so nothing to load.
    public static void a() {
    }
}
