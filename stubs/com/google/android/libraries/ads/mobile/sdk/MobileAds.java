// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): the SDK entry
// point. Init needs no server here: it reports that init completed.
package com.google.android.libraries.ads.mobile.sdk;

import android.content.Context;

import java.util.Collections;

import app.status.InitializationListener;

public final class MobileAds {
    public static volatile boolean initialized;

    private MobileAds() {
    }

    /** config is the app's init config (app id and request configuration). */
    public static void initialize(Context context, Object config, InitializationListener listener) {
        initialized = true;
        listener.onInitializationComplete(Collections::emptyMap);
    }
}
