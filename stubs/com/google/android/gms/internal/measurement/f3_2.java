// Stand-in for one of the Measurement SDK's flag sets (Firebase Analytics is not served at the
// versions tried): the flags its callers read, at their defaults (see PhenotypeFlag).
package com.google.android.gms.internal.measurement;

public final class f3_2 {
    public static final PhenotypeFlag a = new PhenotypeFlag(Boolean.FALSE);
    public static final PhenotypeFlag b = new PhenotypeFlag(Boolean.FALSE);
    public static final PhenotypeFlag c = new PhenotypeFlag(Boolean.FALSE);
}
