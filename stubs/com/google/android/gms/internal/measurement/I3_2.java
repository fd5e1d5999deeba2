// Stand-in for one of the Measurement SDK's flag sets (Firebase Analytics is not served at the
// versions tried): the flags its callers read, at their defaults (see PhenotypeFlag).
package com.google.android.gms.internal.measurement;

public final class I3_2 {
    public static final PhenotypeFlag h = new PhenotypeFlag(null);
}
