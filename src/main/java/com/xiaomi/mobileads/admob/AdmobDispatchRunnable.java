/*
 * Holds an opcode, a target and one argument so a single Runnable class can deliver any of
 * thirteen callbacks. Opcodes 0 to 10 route load or show results from the app-open, banner,
 * interstitial, native, icon and rewarded listener classes to their static methods. Opcode 11
 * loads a URL into an ImageView, and any other opcode calls AdmobAdRenderer.applyAdLayoutParams.
 */
package com.xiaomi.mobileads.admob;

import android.widget.ImageView;

import com.xiaomi.miglobaladsdk.appopenad.AppOpenAdCallback;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import z4.p_2;
import z4.s_2;

/**
 * 按opcode分发回调的任务
 */
public final class AdmobDispatchRunnable implements Runnable {
    public final int opcode;
    public final Object target;
    public final Object argument;

    /**
     * The opcode comes first here, unlike the constructor of AdmobCallbackRunnable, where it comes
     * last.
     */
    public AdmobDispatchRunnable(int opcode, Object target, Object argument) {
        this.opcode = opcode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Each case casts target and argument to its method's types, so a wrong pairing fails with
        // ClassCastException at run time; negative opcodes and opcodes of 12 and above reach the
        // default.
        switch (opcode) {
            case 0:
                AdmobAppOpenAdapter$AdmobAppOpenAd$1.notifyLoadFailed((AdmobAppOpenAdapter$AdmobAppOpenAd$1) target, (s_2) argument);
                break;
            case 1:
                AdmobAppOpenAdapter$AdmobAppOpenAd$1$1.notifyShowFailed((p_2) target, (AppOpenAdCallback) argument);
                break;
            case 2:
                AdmobBannerAdapter$AdmobBannerAd$1.notifyAdFailedOnUiThread((AdmobBannerAdapter$AdmobBannerAd$1) target, (s_2) argument);
                break;
            case 3:
                AdmobInterstitialAdapter$AdmobInterstitialAd$1.notifyLoadFailedOnUiThread((AdmobInterstitialAdapter$AdmobInterstitialAd$1) target, (s_2) argument);
                break;
            case 4:
                AdmobNativeAdapter$AdmobAdsAdapter$1.runCustomNativeAdLoaded((AdmobNativeAdapter$AdmobAdsAdapter$1) target, (E4.CustomNativeAd) argument);
                break;
            case 5:
                AdmobNativeAdapter$AdmobAdsAdapter$1.runNativeAdLoaded((AdmobNativeAdapter$AdmobAdsAdapter$1) target, (E4.NativeAd) argument);
                break;
            case 6:
                AdmobNativeAdapter$AdmobAdsAdapter$1.runAdFailedToLoad((AdmobNativeAdapter$AdmobAdsAdapter$1) target, (s_2) argument);
                break;
            case 7:
                AdmobNativeAdapter$AdmobIconAdsAdapter$1.runIconAdFailed((AdmobNativeAdapter$AdmobIconAdsAdapter$1) target, (s_2) argument);
                break;
            case 8:
                AdmobNativeAdapter$AdmobIconAdsAdapter$1.runIconAdLoaded((AdmobNativeAdapter$AdmobIconAdsAdapter$1) target, (A4.IconAd) argument);
                break;
            case 9:
                AdmobRewardedVideoAdapter$AdmobRewardedVideoAd$1.dispatchAdFailed((AdmobRewardedVideoAdapter$AdmobRewardedVideoAd$1) target, (s_2) argument);
                break;
            case 10:
                AdmobRewardedVideoAdapter$AdmobRewardedVideoAd$1.dispatchAdLoaded((AdmobRewardedVideoAdapter$AdmobRewardedVideoAd$1) target, (F4.d_2) argument);
                break;
            case 11:
                AdmobAdRenderer.loadImage((ImageView) target, (String) argument);
                break;
            default:
                AdmobAdRenderer.applyAdLayoutParams((INativeAd) target, (E4.c_2) argument);
        }
    }
}
