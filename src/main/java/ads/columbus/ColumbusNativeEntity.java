/*
 * Exposes a Columbus NativeAd as a FinderEntity. The constructor passes display fields to the base
 * entity and sets source to 1, loadIcon passes the ad's icon URL to a PackageLaunchHandler, and
 * both trackImpressions overloads end by registering the ad for interaction with the given views.
 */
package ads.columbus;

import android.view.View;

import adapters.EventForwarder;

import app.search.base.AdClickListener;
import app.search.base.PackageLaunchHandler;

import com.mi.appfinder.common.bean.FinderEntity;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;

public final class ColumbusNativeEntity extends FinderEntity {
    public final String clickUrl;
    public final NativeAd nativeAd;
    public final float rating;

    public ColumbusNativeEntity(NativeAd nativeAd, int i, String str, String str2, String str3, float f, String str4, int i10, int i11, int i12) {
        // The base class gets null in its seventh position; rating and click URL are kept only in
        // this subclass.
        super(i, str, str2, str3, i10, i11, null, i12);
        // Assigned after super returns, so it replaces whatever value the base constructor left.
        this.source = 1;
        this.nativeAd = nativeAd;
        this.rating = f;
        this.clickUrl = str4;
    }

    @Override // com.mi.appfinder.common.bean.FinderEntity
    public final void loadIcon(PackageLaunchHandler packageLaunchHandler) {
        if (packageLaunchHandler != null) {
            // The boolean returned is not used; a null handler skips the call.
            packageLaunchHandler.isAllowedPackage(this.nativeAd.getAdIconUrl());
        }
    }

    @Override // com.mi.appfinder.common.bean.FinderEntity
    public final void trackImpressions(View view, AdClickListener adClickListener) {
        ArrayList arrayList = new ArrayList();
        // The single view serves as both the root view and the only clickable view.
        arrayList.add(view);
        trackImpressions(view, arrayList, adClickListener);
    }

    @Override // com.mi.appfinder.common.bean.FinderEntity
    public final void trackImpressions(View view, List list, AdClickListener adClickListener) {
        NativeAd nativeAd = this.nativeAd;
        if (nativeAd != null) {
            // Each call installs a new listener, replacing the previous one; with a null ad
            // nothing is registered.
            nativeAd.setAdEventListener(new EventForwarder(adClickListener, 25));
            nativeAd.registerViewForInteraction(view, list);
        }
    }
}
