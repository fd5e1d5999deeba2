/*
 * Reports a native ad's impression at most once until reset is called, either after a one-second
 * delay or right away. When not on the main thread it posts a task to the UI thread rather than
 * calling back directly.
 */
package com.xiaomi.mobileads.admob;

import android.os.Looper;

import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.utils.ThreadHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdmobDelayImpressionOnceHelper {
    /**
     * Held weakly so the helper does not keep the ad alive; if the ad was collected, the flag is
     * still used up and nothing is reported.
     */
    private final WeakReference<BaseNativeAd> mNativeAdRef;
    private final AtomicBoolean mImpressed = new AtomicBoolean(false);

    public AdmobDelayImpressionOnceHelper(BaseNativeAd nativeAd) {
        mNativeAdRef = new WeakReference<>(nativeAd);
    }

    public void reset() {
        mImpressed.set(false);
    }

    /**
     * 延迟1s回调impression
     */
    public void delayImpressionOnce() {
        // Only a pre-check: several calls before the impression each post a task, and the
        // compareAndSet in impressionOnceNow is the real once-only guard.
        if (mImpressed.get()) {
            return;
        }
        ThreadHelper.postOnUiThreadDelayed(new AdmobIdTask(this, 8), 1000);
    }

    public void impressionOnceNow() {
        if (!mImpressed.compareAndSet(false, true)) {
            return;
        }
        BaseNativeAd nativeAd = mNativeAdRef.get();
        if (nativeAd == null) {
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            notifyNativeImpression(nativeAd);
        } else {
            //非主线程时切到主线程回调
            ThreadHelper.postOnUiThread(new AdmobIdTask(nativeAd, 9));
        }
    }

    public static void notifyNativeImpression(BaseNativeAd nativeAd) {
        nativeAd.notifyNativeAdImpression(nativeAd);
    }
}
