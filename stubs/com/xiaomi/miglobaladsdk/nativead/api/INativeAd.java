// Stand-in for the mediation ad SDK's native ad API (not served by any registry): what the app
// reads from a loaded native ad and the listeners it sets on one.
package com.xiaomi.miglobaladsdk.nativead.api;

import android.view.View;

import java.util.List;

public interface INativeAd {
    interface IAdOnClickListener {
        void onAdClick(INativeAd ad);
    }

    interface ImpressionListener {
        void onLoggingImpression(INativeAd ad);
    }

    interface IOnAdDismissedListener {
        void onAdDismissed(INativeAd ad);
    }

    View getAdView();

    Object getAdObject();

    long getAdId();

    String getAdTitle();

    String getAdBody();

    String getAdCallToAction();

    String getAdIconUrl();

    String getAdPackageName();

    String getAdTypeName();

    String getMiPlacementID();

    String getRealTagID();

    String getLandingPageUrl();

    int isLocalAd();

    String getAdCoverImageUrl();

    String getDspPlacementID();

    boolean hasExpired();

    void setAdOnClickListener(IAdOnClickListener listener);

    void setImpressionListener(ImpressionListener listener);

    boolean registerViewForInteraction(View view);

    boolean registerViewForInteraction(View view, List<View> clickableViews);
}
