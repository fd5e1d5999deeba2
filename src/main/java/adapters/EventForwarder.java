package adapters;

import app.search.base.AdClickListener;

import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.AdListener;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;

/**
 * Hands a Columbus native ad's click to the finder's ad click listener; the ad's other events
 * need nothing from the finder.
 */
public final class EventForwarder implements AdListener {
    public final AdClickListener listener;
    public final int kind;

    public EventForwarder(AdClickListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void onAdClicked(NativeAd nativeAd) {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void onAdLoaded(NativeAd nativeAd) {
    }

    @Override
    public void onAdError(NativeAdError error) {
    }

    @Override
    public void onLoggingImpression(NativeAd nativeAd) {
    }
}
