/*
 * Bridges one native ad's click and impression callbacks to an optional AdClickListener: clicks
 * are logged and forwarded, impressions are only logged. When a listener is present, both also
 * read the ad's placement id and discard it.
 */
package app.ads2;

import app.search.base.AdClickListener;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import logging.Logger;

public final class ColumbusAdListener implements INativeAd.ImpressionListener, INativeAd.IAdOnClickListener {
    public final AdClickListener clickListener;

    public ColumbusAdListener(AdClickListener adClickListener) {
        this.clickListener = adClickListener;
    }

    @Override // com.xiaomi.miglobaladsdk.nativead.api.INativeAd.IAdOnClickListener
    public final void onAdClick(INativeAd iNativeAd) {
        Logger.debug("ColumbusFinderEntity", "onAdClicked");
        AdClickListener adClickListener = this.clickListener;
        // Without a listener the click is only logged.
        if (adClickListener != null) {
            iNativeAd.getMiPlacementID();
            adClickListener.onAdClicked();
        }
    }

    @Override // com.xiaomi.miglobaladsdk.nativead.api.INativeAd.ImpressionListener
    public final void onLoggingImpression(INativeAd iNativeAd) {
        Logger.debug("ColumbusFinderEntity", "onLoggingImpression");
        if (this.clickListener != null) {
            iNativeAd.getMiPlacementID();
        }
    }
}
