// Stand-in for the Google Mobile Ads (next-gen) icon ad container view (the ads SDK is not
// served): a plain frame that holds the icon ad's views and the ad they show.
package com.google.android.libraries.ads.mobile.sdk.iconad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import z4.Ad;

public class IconAdView extends FrameLayout {
    public IconAdView(Context context) {
        super(context);
    }

    public IconAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View headlineView;
    private View iconView;
    private View callToActionView;
    private Ad iconAd;

    public void setHeadlineView(View view) { headlineView = view; }
    public View getHeadlineView() { return headlineView; }
    public void setIconView(View view) { iconView = view; }
    public View getIconView() { return iconView; }
    public void setCallToActionView(View view) { callToActionView = view; }
    public View getCallToActionView() { return callToActionView; }

    /** Binds the icon ad that this view shows. */
    public void a(Ad ad) { iconAd = ad; }
    public Ad getIconAd() { return iconAd; }
}
