// Stand-in for one of the Measurement SDK's flag sets (Firebase Analytics is not served at the
// versions tried): the flags its callers read, at their defaults (see PhenotypeFlag).
package com.google.android.gms.internal.measurement;

/**
 * A fixed set of flags with string or long values. Each flag's a() always returns the value passed
 * to its constructor. In the Measurement SDK, a server can change flag values at run time, so
 * callers here never see a value other than the one set below.
 */
public final class N2_2 {
    public static final PhenotypeFlag B = new PhenotypeFlag("");
    public static final PhenotypeFlag C = new PhenotypeFlag("");
    public static final PhenotypeFlag D = new PhenotypeFlag("");
    public static final PhenotypeFlag E = new PhenotypeFlag(0L);
    public static final PhenotypeFlag F = new PhenotypeFlag(0L);
    public static final PhenotypeFlag I = new PhenotypeFlag(0L);
    public static final PhenotypeFlag K = new PhenotypeFlag(0L);
    public static final PhenotypeFlag L = new PhenotypeFlag(0L);
    public static final PhenotypeFlag M = new PhenotypeFlag(0L);
    public static final PhenotypeFlag N = new PhenotypeFlag(0L);
    public static final PhenotypeFlag O = new PhenotypeFlag(0L);
    public static final PhenotypeFlag P = new PhenotypeFlag(0L);
    public static final PhenotypeFlag Q = new PhenotypeFlag(0L);
    public static final PhenotypeFlag R = new PhenotypeFlag(0L);
    public static final PhenotypeFlag S = new PhenotypeFlag(0L);
    public static final PhenotypeFlag T = new PhenotypeFlag(0L);
    public static final PhenotypeFlag U = new PhenotypeFlag(0L);
    public static final PhenotypeFlag V = new PhenotypeFlag("");
    public static final PhenotypeFlag W = new PhenotypeFlag(0L);
    public static final PhenotypeFlag X = new PhenotypeFlag("");
    public static final PhenotypeFlag a = new PhenotypeFlag(0L);
    public static final PhenotypeFlag b = new PhenotypeFlag(0L);
    public static final PhenotypeFlag c = new PhenotypeFlag(0L);
    public static final PhenotypeFlag d = new PhenotypeFlag(0L);
    public static final PhenotypeFlag g = new PhenotypeFlag(0L);
    public static final PhenotypeFlag h = new PhenotypeFlag(0L);
    public static final PhenotypeFlag j = new PhenotypeFlag(0L);
    public static final PhenotypeFlag k = new PhenotypeFlag(0L);
    public static final PhenotypeFlag m = new PhenotypeFlag(0L);
    public static final PhenotypeFlag p = new PhenotypeFlag(0L);
    public static final PhenotypeFlag q = new PhenotypeFlag(0L);
    public static final PhenotypeFlag r = new PhenotypeFlag(0L);
    public static final PhenotypeFlag t = new PhenotypeFlag(0L);
    public static final PhenotypeFlag u = new PhenotypeFlag("");
    public static final PhenotypeFlag w = new PhenotypeFlag(0L);
    public static final PhenotypeFlag x = new PhenotypeFlag(0L);
    public static final PhenotypeFlag y = new PhenotypeFlag("");
    public static final PhenotypeFlag z = new PhenotypeFlag(0L);
}
