// Stand-in for the Columbus ad SDK (not served by any registry): a loaded native ad: its texts, icon, price and the
// listener of its events.
package com.zeus.gmc.sdk.mobileads.columbus.ad.nativead;

import android.view.View;

import java.util.List;

/**
 * Both registerViewForInteraction overloads only keep the last view given and ignore the
 * clickable-view list; the listener is only stored and read back.
 */
public class NativeAd {
    private final String adTitle;
    private final String adIconUrl;
    private final String downloadPackageName;
    private final double price;
    private final String currency;
    private AdListener adEventListener;
    private View registeredView;

    public NativeAd(String adTitle, String adIconUrl, String downloadPackageName, double price, String currency) {
        this.adTitle = adTitle;
        this.adIconUrl = adIconUrl;
        this.downloadPackageName = downloadPackageName;
        this.price = price;
        this.currency = currency;
    }

    public String getAdTitle() { return adTitle; }
    public String getAdIconUrl() { return adIconUrl; }
    public String getDownloadPackageName() { return downloadPackageName; }
    public double getPrice() { return price; }
    public String getCurrency() { return currency; }

    public void setAdEventListener(AdListener listener) {
        adEventListener = listener;
    }

    public AdListener getAdEventListener() {
        return adEventListener;
    }

    public void registerViewForInteraction(View view) {
        registeredView = view;
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        registeredView = view;
    }

    public View getRegisteredView() {
        return registeredView;
    }
}
