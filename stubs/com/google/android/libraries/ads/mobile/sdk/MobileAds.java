// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): the SDK entry point. Init needs no server here: it
// keeps the config and reports READY.
package com.google.android.libraries.ads.mobile.sdk;

import android.content.Context;

import B4.c_2;
import B4.d_2;
import B4.e_2;
import ads_mobile_sdk.zzjx;

public final class MobileAds {
    public static volatile boolean initialized;

    private MobileAds() {
    }

    public static void initialize(Context context, c_2 config, e_2 listener) {
        zzjx.zza.zze().zzb(config.requestConfiguration);
        initialized = true;
        listener.a(new d_2(true));
    }
}
