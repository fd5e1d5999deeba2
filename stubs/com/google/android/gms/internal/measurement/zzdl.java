// Stand-in for the Measurement SDK's initialization parameters (Firebase Analytics is not served at
// the versions tried): the fields app.flags.PreferenceStore reads.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public final class zzdl {
    public long h;
    public boolean i;
    public String j;
    public String k;
    public String l;
    public Bundle m;
    public String n;
}
