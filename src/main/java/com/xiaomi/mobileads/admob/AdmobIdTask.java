package com.xiaomi.mobileads.admob;

import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;

/**
 * The impression steps that AdmobDelayImpressionOnceHelper posts: kind 8 reports the delayed
 * impression once, kind 9 hands an impression for the ad on to the UI thread.
 */
public final class AdmobIdTask implements Runnable {
    private final Object target;
    private final int kind;

    public AdmobIdTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 8) {
            ((AdmobDelayImpressionOnceHelper) target).impressionOnceNow();
        } else {
            AdmobDelayImpressionOnceHelper.notifyNativeImpression((BaseNativeAd) target);
        }
    }
}
