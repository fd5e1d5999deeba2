/*
 * Receives the native ad manager's callbacks for one MediationQuery and turns the outcome into a
 * FinderContainer for a ContainerCallback. On failure it reloads through the query's own ad
 * manager until the retry limit is reached, then falls back to the query's default ads. On success
 * it stores the manager's ad list on the query, copies and converts it into finder entities
 * (deduplicating icon ads first), tops the list up with default ads towards the expected count,
 * and hands the container to the callback.
 */
package app.ads2;

import app.ads.AdsBridge;
import app.overlay.SearchUtils;

import com.mi.appfinder.common.bean.FinderContainer;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public final class AdLoadListener implements NativeAdManager.NativeAdManagerListener {
    /**
     * Receives the final container; on the failure path it can be given null when the query has no
     * default ads.
     */
    public final ContainerCallback callback;
    /**
     * Query whose retry counter and loaded ads this listener updates, and whose defaults and
     * expected count it reads.
     */
    public final MediationQuery query;
    /**
     * Forwarded to every created entity as its preload flag.
     */
    public final boolean isPreload;

    public AdLoadListener(MediationQuery mediationQuery, boolean z, ContainerCallback containerResultCallback) {
        this.query = mediationQuery;
        this.isPreload = z;
        this.callback = containerResultCallback;
    }

    /**
     * No-op: clicks are not acted on at manager level; per-ad listeners are set by
     * NativeFinderEntity.
     */
    @Override // com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager.NativeAdManagerListener
    public final void adClicked(INativeAd iNativeAd) {
    }

    @Override // com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager.NativeAdManagerListener
    public final void adDisliked(INativeAd iNativeAd, int i) {
    }

    @Override // com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager.NativeAdManagerListener
    public final void adImpression(INativeAd iNativeAd) {
    }

    @Override // com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager.NativeAdManagerListener
    public final void adFailedToLoad(int adError) {
        // Retry example: with retryLimit 2, the first failure sets retryCount to 1 and reloads,
        // the second sets it to 2 and reloads, and the third falls through to the defaults, so at
        // most three loads are made.
        MediationQuery mediationQuery = this.query;
        int i = mediationQuery.retryCount;
        if (i < mediationQuery.retryLimit) {
            mediationQuery.retryCount = i + 1;
            Logger.info("MediationQuery", mediationQuery.tagId + " - AdLoader onAdError retry = " + mediationQuery.retryCount);
            // Returning keeps the callback silent during a retry; the reload runs on the same
            // manager, so its result reaches this listener again.
            mediationQuery.adManager.loadAd();
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(mediationQuery.tagId);
        sb.append(" - adFailedToLoad: ");
        sb.append(adError);
        Logger.info("MediationQuery", sb.toString());
        List list = mediationQuery.defaultAds;
        // Default ads become a container with an empty-string id; with no defaults the callback
        // receives null.
        FinderContainer finderContainer = list != null ? new FinderContainer("", mediationQuery.containerType, list) : null;
        ContainerCallback containerCallback = this.callback;
        if (containerCallback != null) {
            containerCallback.onResult(finderContainer);
        }
    }

    @Override // com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager.NativeAdManagerListener
    public final void adLoaded() {
        MediationQuery mediationQuery = this.query;
        StringBuilder sb = new StringBuilder();
        sb.append(mediationQuery.tagId);
        sb.append(" - onAdsLoaded");
        Logger.info("MediationQuery", sb.toString());
        // Stored on the query because getDefaultAds builds its copy from this field.
        mediationQuery.loadedAds = mediationQuery.adManager.getAdList();
        if (SearchUtils.isLogcatEnabled()) {
            for (INativeAd iNativeAd : (List<INativeAd>) mediationQuery.loadedAds) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(mediationQuery.tagId);
                sb2.append(" - onAdsLoaded--->: ");
                sb2.append(iNativeAd.getAdTitle());
                sb2.append(", ");
                sb2.append(iNativeAd.getAdPackageName());
                sb2.append(", ");
                sb2.append(iNativeAd.toString());
                sb2.append(", ");
                // True marks an ad whose object convertToEntities inflates an IconAdView for.
                sb2.append(iNativeAd.getAdObject() instanceof AdsBridge);
                Logger.info("MediationQuery", sb2.toString());
            }
        }
        ArrayList listConvertToEntities;
        boolean z = this.isPreload;
        // Container type 13 only changes the last flag, which makes each entity get 1 instead of 2
        // as its kind argument.
        if (mediationQuery.containerType == 13) {
            listConvertToEntities = MediationQuery.convertToEntities(mediationQuery, MediationQuery.getDefaultAds(mediationQuery), z, true);
        } else {
            listConvertToEntities = MediationQuery.convertToEntities(mediationQuery, MediationQuery.getDefaultAds(mediationQuery), z, false);
        }
        // convertToEntities returns null when the filtered ad list is empty.
        if (listConvertToEntities != null) {
            // Top-up example: expectCount 5, 3 entities and 4 defaults give a gap of 2, so the
            // first 2 defaults are added for 5 in total; with a single default all of it is added,
            // giving 4.
            if (listConvertToEntities.size() < mediationQuery.expectCount) {
                List list = mediationQuery.defaultAds;
                if (list != null && !list.isEmpty()) {
                    int size = mediationQuery.expectCount - listConvertToEntities.size();
                    List list2 = mediationQuery.defaultAds;
                    if (list2.size() > size) {
                        listConvertToEntities.addAll(list2.subList(0, size));
                    } else {
                        listConvertToEntities.addAll(list2);
                    }
                }
            }
        } else if (mediationQuery.defaultAds != null) {
            listConvertToEntities = new ArrayList(mediationQuery.defaultAds);
        }
        // With neither ads nor defaults the callback is not invoked on this path.
        if (listConvertToEntities != null) {
            // The success container gets a null id, unlike the empty-string id used on the failure
            // path.
            FinderContainer finderContainer = new FinderContainer(null, mediationQuery.containerType, listConvertToEntities);
            this.callback.onResult(finderContainer);
            StringBuilder sb3 = new StringBuilder();
            sb3.append(mediationQuery.tagId);
            sb3.append(" - ContainerType: ");
            sb3.append(mediationQuery.containerType);
            sb3.append(", elements: ");
            sb3.append(listConvertToEntities.size());
            sb3.append(", expect: ");
            sb3.append(mediationQuery.expectCount);
            Logger.info("MediationQuery", sb3.toString());
        }
    }
}
