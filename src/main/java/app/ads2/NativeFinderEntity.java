/*
 * FinderEntity wrapping one mediated INativeAd together with an optional inflated IconAdView, its
 * call-to-action text and a preload flag; its source is fixed to 3. Impression tracking attaches
 * new ColumbusAdListener instances for impressions and clicks, then registers the given views with
 * the native ad.
 */
package app.ads2;

import android.view.View;

import app.search.base.AdClickListener;
import app.search.base.PackageLaunchHandler;

import com.google.android.libraries.ads.mobile.sdk.iconad.IconAdView;
import com.mi.appfinder.common.bean.FinderEntity;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.ArrayList;
import java.util.List;

public final class NativeFinderEntity extends FinderEntity {
    public final String callToAction;
    public final IconAdView iconAdView;
    public final boolean isPreload;
    public final INativeAd nativeAd;
    /**
     * Starts true and is not changed here.
     */
    public boolean tracked = true;

    public NativeFinderEntity(INativeAd iNativeAd, IconAdView iconAdView, int i, String str, String str2, String str3, String str4, int i2, int i3, boolean z) {
        // Superclass arguments: ad id, package name, title, body, ad type and kind (1 or 2), then
        // null and -1.
        super(i, str, str2, str3, i2, i3, null, -1);
        this.source = 3;
        this.nativeAd = iNativeAd;
        this.iconAdView = iconAdView;
        this.callToAction = str4;
        this.isPreload = z;
    }

    @Override
    public final void loadIcon(PackageLaunchHandler packageLaunchHandler) {
        if (packageLaunchHandler != null) {
            // Passes the ad's icon URL to the handler and ignores the result; with a null handler
            // nothing happens.
            packageLaunchHandler.isAllowedPackage(this.nativeAd.getAdIconUrl());
        }
    }

    @Override
    public final void trackImpressions(View view, AdClickListener adClickListener) {
        // The single-view overload registers the view as its own only clickable view.
        ArrayList arrayList = new ArrayList();
        arrayList.add(view);
        trackImpressions(view, arrayList, adClickListener);
    }

    @Override
    public final void trackImpressions(View view, List list, AdClickListener adClickListener) {
        INativeAd iNativeAd = this.nativeAd;
        // With no native ad, no listeners are attached and no view is registered.
        if (iNativeAd != null) {
            iNativeAd.setImpressionListener(new ColumbusAdListener(adClickListener));
            iNativeAd.setAdOnClickListener(new ColumbusAdListener(adClickListener));
            iNativeAd.registerViewForInteraction(view, list);
        }
    }
}
