// Stand-in for the Columbus ad SDK (not served by any registry): its global switches and init. There is no Columbus
// server here; init keeps the app key and the switches.
package com.zeus.gmc.sdk.mobileads.columbus.ad;

import android.content.Context;

public final class AdGlobalSdk {
    public static volatile boolean debugOn;
    public static volatile boolean gdprConsent;
    public static volatile boolean staging;
    public static volatile boolean deleteLocalAdAfterShow;
    public static volatile String appKey;
    public static volatile String mediationName;

    private AdGlobalSdk() {
    }

    public static void setDebugOn(boolean on) { debugOn = on; }
    public static void setGDPRConsent(boolean consent) { gdprConsent = consent; }
    public static void setStaging(boolean on) { staging = on; }
    public static void setDeleteLocalAdAfterShow(boolean delete) { deleteLocalAdAfterShow = delete; }

    public static void initialize(Context context, String key, String secret, String mediation) {
        appKey = key;
        mediationName = mediation;
    }
}
