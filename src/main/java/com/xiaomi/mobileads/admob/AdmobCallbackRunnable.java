/*
 * Holds a target, two arguments and an opcode so one Runnable class can run any of six adapter
 * actions. These are showing and loading app-open and interstitial ads, and loading and showing
 * rewarded ads. The opcode picks a static method, and the fields are cast to that method's
 * parameter types.
 */
package com.xiaomi.mobileads.admob;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 按opcode分发到各适配器方法的任务
 */
public final class AdmobCallbackRunnable implements Runnable {
    public final int opcode;
    public final Object target;
    public final Object first;
    public final Object second;

    public AdmobCallbackRunnable(Object target, Object first, Object second, int opcode) {
        this.opcode = opcode;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Casts happen at run time, so a field of the wrong type throws ClassCastException here;
        // any opcode outside 0 to 4 falls to the rewarded show.
        switch (opcode) {
            case 0:
                AdmobAppOpenAdapter.AdmobAppOpenAd.showOpenAdOnUiThread((AdmobAppOpenAdapter.AdmobAppOpenAd) target, (WeakReference) first, (x4.a) second);
                break;
            case 1:
                AdmobInterstitialAdapter.AdmobInterstitialAd.showAdOnUiThread((AdmobInterstitialAdapter.AdmobInterstitialAd) target, (Activity) first, (D4.a) second);
                break;
            case 2:
                AdmobAppOpenAdapter.invokeLoadAppOpenAd((AdmobAppOpenAdapter) target, (String) first, (Map) second);
                break;
            case 3:
                AdmobInterstitialAdapter.runLoadInterstitial((AdmobInterstitialAdapter) target, (String) first, (Map) second);
                break;
            case 4:
                // Argument order is reversed for this case: first is the Map and second the
                // String.
                AdmobRewardedVideoAdapter.loadRewardedAd((AdmobRewardedVideoAdapter) target, (Map) first, (String) second);
                break;
            default:
                AdmobRewardedVideoAdapter.AdmobRewardedVideoAd.showOnMainThread((AdmobRewardedVideoAdapter.AdmobRewardedVideoAd) target, (WeakReference) first, (F4.d_2) second);
        }
    }
}
