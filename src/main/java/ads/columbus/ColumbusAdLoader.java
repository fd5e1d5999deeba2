/*
 * Wraps one Columbus NativeAdManager load for a placement. loadAds builds a new manager, applies
 * the media test code, installs a TaskDispatcher listener holding this loader and the callback,
 * and starts either a plain or a query load. onAdLoaded deduplicates the ads and wraps them in one
 * FinderContainer, while onAdError reports null, in both cases to the ContainerCallback passed in.
 */
package ads.columbus;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdManager;

import com.mi.appfinder.common.bean.FinderContainer;

import app.dispatch5.TaskDispatcher;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class ColumbusAdLoader {
    public NativeAdManager adManager;
    /**
     * Holds the deduplicated ads from the latest onAdLoaded call; null until then.
     */
    public List adList;
    public final int containerType;
    public final Context context;
    public final int count;
    public final boolean isIconAd;
    public final List mediaExpIds;
    public final int mediaTestCode;
    public final String placementId;
    public final String query;
    public final int type;

    /**
     * Argument order: placement id, count, query, container type, entity type, media experiment
     * ids, media test code, icon flag.
     */
    public ColumbusAdLoader(Context context, String str, int i, String str2, int i10, int i11, List list, int i12, boolean z10) {
        this.placementId = str;
        this.count = i;
        this.containerType = i10;
        this.context = context;
        this.query = str2;
        this.type = i11;
        this.mediaExpIds = list;
        this.mediaTestCode = i12;
        this.isIconAd = z10;
    }

    // Drops every ad whose title, download package or icon was already seen earlier in the list.
    public static void removeDuplicates(ArrayList arrayList) {
        // An empty list returns at once and is left unchanged.
        if (arrayList.size() == 0) {
            return;
        }
        HashSet hashSet = new HashSet();
        HashSet hashSet2 = new HashSet();
        HashSet hashSet3 = new HashSet();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            NativeAd nativeAd = (NativeAd) it.next();
            // An empty or null package name never marks an ad as a duplicate, but titles and icon
            // URLs are always compared, so two ads with null titles keep only the first. Example:
            // A (title x, package p) is kept, and B (title y, package p) is removed.
            if (!hashSet.contains(nativeAd.getAdTitle())
                    && (TextUtils.isEmpty(nativeAd.getDownloadPackageName()) || !hashSet2.contains(nativeAd.getDownloadPackageName()))
                    && !hashSet3.contains(nativeAd.getAdIconUrl())) {
                // Keys are recorded only for kept ads, so a removed ad's fields never cause a
                // later ad to be dropped.
                hashSet.add(nativeAd.getAdTitle());
                hashSet2.add(nativeAd.getDownloadPackageName());
                hashSet3.add(nativeAd.getAdIconUrl());
                continue;
            }
            // Removing through the iterator keeps the remaining ads in their original order.
            it.remove();
        }
    }

    public final void loadAds(ContainerCallback containerCallback) {
        Logger.info("ColumbusQuery", "loadAds start: " + this.query + "-" + this.placementId + "-" + this.containerType);
        // Each call creates a new manager and replaces the field, so only the latest load is
        // reachable through adManager.
        NativeAdManager nativeAdManager = new NativeAdManager(this.placementId, this.count);
        this.adManager = nativeAdManager;
        // A test code of 0 means no media experiment is set on the manager.
        if (this.mediaTestCode != 0) {
            nativeAdManager.setMediaExpIds(this.mediaTestCode);
        }
        this.adManager.setListener(new TaskDispatcher(13, this, containerCallback, false));
        // Both null and empty queries take the plain load.
        if (TextUtils.isEmpty(this.query)) {
            this.adManager.loadAds();
        } else {
            this.adManager.loadAdsByQuery(this.query);
        }
    }

    /**
     * The loaded ads, without duplicates, become one container of this loader's type, one entity
     * per ad in load order, each an ad (adState 2, which also shows the ad badge).
     */
    public final void onAdLoaded(List<NativeAd> ads, ContainerCallback containerCallback) {
        // Copied so deduplication never modifies the list passed in.
        ArrayList list = new ArrayList(ads);
        removeDuplicates(list);
        this.adList = list;
        ArrayList entities = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            NativeAd ad = (NativeAd) list.get(i);
            // The index is the position after deduplication, so removals shift later ads down;
            // click URL and rating are left null and 0.
            entities.add(new ColumbusNativeEntity(ad, i, ad.getDownloadPackageName(), ad.getAdTitle(), null, 0f, null, this.type, 2, -1));
        }
        // With a null callback the ads are only kept in adList.
        if (containerCallback != null) {
            containerCallback.onResult(new FinderContainer(null, this.containerType, entities));
        }
    }

    /** A failed load hands the callback no container. */
    public final void onAdError(NativeAdError error, ContainerCallback containerCallback) {
        // The error code is only logged; the callback learns of the failure only through the null
        // container.
        Logger.info("ColumbusQuery", this.placementId + " - onAdError: " + error.getErrorCode());
        if (containerCallback != null) {
            containerCallback.onResult(null);
        }
    }
}
