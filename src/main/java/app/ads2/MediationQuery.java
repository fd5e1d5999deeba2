/*
 * Runs one native ad load for a single tag id through a NativeAdManager and turns the ads it
 * returns into finder entities. loadAds creates the manager, sets the ad count, icon mode and
 * optional test code, attaches an AdLoadListener, and starts the load with or without a search
 * query. The listener then stores the manager's ad list in loadedAds, and getDefaultAds and
 * convertToEntities copy, deduplicate and wrap those ads, inflating an IconAdView for ads backed
 * by an AdsBridge. retryCount is advanced by the listener and never reset here.
 */
package app.ads2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.AdsBridge;
import app.ads.NativeIconAd;
import app.fenvevik.MatchClickHandler;

import com.google.android.libraries.ads.mobile.sdk.iconad.IconAdView;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import logging.Logger;

public final class MediationQuery {
    public final String tagId;
    /**
     * Number of ads requested from the manager, and also the target size when topping up with
     * defaults.
     */
    public final int expectCount;
    public final int containerType;
    public final Context context;
    public final String searchQuery;
    public final int adType;
    /**
     * Fallback ads used on failure or to fill a short result; may be null.
     */
    public final List defaultAds;
    public final boolean isIconAd;
    /**
     * Number of extra loads allowed after failures.
     */
    public final int retryLimit;
    /**
     * Zero means no media test code is sent.
     */
    public final int testCode;
    /**
     * Null until loadAds runs.
     */
    public NativeAdManager adManager;
    public int retryCount = 0;
    /**
     * Null until the listener's adLoaded stores the manager's list.
     */
    public List loadedAds;

    /**
     * Parameter order: tag id, expected count, retry limit, test code, search query, container
     * type, ad type, default ads, icon flag.
     */
    public MediationQuery(Context context, String str, int i, int i2, int i3, String str2, int i4, int i5, List list, boolean z) {
        this.tagId = str;
        this.expectCount = i;
        this.containerType = i4;
        this.context = context;
        this.searchQuery = str2;
        this.adType = i5;
        this.defaultAds = list;
        this.retryLimit = i2;
        this.testCode = i3;
        this.isIconAd = z;
    }

    /**
     * Builds its result from loadedAds, not defaultAds, and returns an empty list when nothing was
     * loaded; only icon ads are deduplicated, and the size check just decides whether to log.
     */
    public static ArrayList getDefaultAds(MediationQuery mediationQuery) {
        ArrayList arrayList = new ArrayList();
        List list = mediationQuery.loadedAds;
        if (list != null) {
            arrayList.addAll(list);
        }
        if (mediationQuery.isIconAd) {
            if (arrayList.size() >= mediationQuery.expectCount) {
                removeDuplicates(arrayList);
            } else {
                removeDuplicates(arrayList);
                Logger.info("MediationQuery", "getDefList: size: " + arrayList.size());
            }
        } else {
            Logger.info("MediationQuery", "getDefList: size: " + arrayList.size() + ", not icon ad");
        }
        return arrayList;
    }

    /**
     * Returns null for an empty input list; otherwise it returns one entity per ad, in the same
     * order.
     */
    public static ArrayList convertToEntities(MediationQuery mediationQuery, ArrayList arrayList, boolean z, boolean z2) {
        IconAdView iconAdViewInflateIconAdView;
        ArrayList arrayList2 = null;
        synchronized (mediationQuery) {
            if (arrayList.size() > 0) {
                arrayList2 = new ArrayList();
                for (int i = 0; i < arrayList.size(); i++) {
                    INativeAd iNativeAd = (INativeAd) arrayList.get(i);
                    Object adObject = iNativeAd.getAdObject();
                    // Columbus NativeAd objects get no icon view, AdsBridge objects get an
                    // inflated one, and any other object also gets null.
                    if (adObject instanceof NativeAd) {
                        iconAdViewInflateIconAdView = null;
                    } else {
                        iconAdViewInflateIconAdView = adObject instanceof AdsBridge ? mediationQuery.inflateIconAdView(iNativeAd) : null;
                    }
                    NativeFinderEntity nativeFinderEntity = new NativeFinderEntity(iNativeAd, iconAdViewInflateIconAdView, (int) iNativeAd.getAdId(), iNativeAd.getAdPackageName(), iNativeAd.getAdTitle(), iNativeAd.getAdBody(), iNativeAd.getAdCallToAction(), mediationQuery.adType, z2 ? 1 : 2, z);
                    Object adObject2 = iNativeAd.getAdObject();
                    if (adObject2 instanceof NativeAd) {
                        NativeAd nativeAd = (NativeAd) adObject2;
                        nativeAd.getPrice();
                        nativeAd.getCurrency();
                    }
                    arrayList2.add(nativeFinderEntity);
                }
            }
        }
        return arrayList2;
    }

    /**
     * Inflates the icon ad layout, binds its headline, icon and call-to-action views to the
     * bridged ad, fills in the text and drawable, and registers the view with the native ad.
     * Precondition: the ad object must be a NativeIconAd, otherwise the cast below throws
     * ClassCastException.
     */
    public final IconAdView inflateIconAdView(INativeAd iNativeAd) {
        IconAdView iconAdView = (IconAdView) View.inflate(this.context, 2131623970, null);
        AdsBridge adsBridge = (AdsBridge) iNativeAd.getAdObject();
        iconAdView.findViewById(2131428130);
        TextView textView = (TextView) iconAdView.findViewById(2131428178);
        ImageView imageView = (ImageView) iconAdView.findViewById(2131428135);
        ImageView imageView2 = (ImageView) iconAdView.findViewById(2131428182);
        ImageView imageView3 = (ImageView) iconAdView.findViewById(2131427442);
        iconAdView.setHeadlineView(textView);
        iconAdView.setIconView(imageView);
        iconAdView.setCallToActionView(imageView2);
        iconAdView.a(adsBridge);
        NativeIconAd nativeIconAd = (NativeIconAd) adsBridge;
        textView.setText(nativeIconAd.headline);
        // A separate image view gets a MatchClickHandler bound to the bridged ad and this view.
        imageView3.setOnClickListener(new MatchClickHandler(1, adsBridge, iconAdView));
        imageView.setImageDrawable(nativeIconAd.icon.drawable);
        iNativeAd.registerViewForInteraction(iconAdView);
        return iconAdView;
    }

    /**
     * z is the preload flag passed on to the listener and from there to every created entity.
     */
    public final void loadAds(boolean z, ContainerCallback resultCallback) {
        Logger.info("MediationQuery", "loadAds start: " + this.searchQuery + "-" + this.tagId + "-" + this.containerType + " testCode:" + this.testCode);
        this.adManager = new NativeAdManager(this.context, this.tagId);
        LoadConfigBean.Builder nativeAdSize = new LoadConfigBean.Builder().setNativeAdSize(this.expectCount);
        boolean z3 = false;
        // Container type 11 switches the load into icon-native mode.
        if (this.containerType == 11) {
            z3 = true;
        }
        LoadConfigBean.Builder isIconNative = nativeAdSize.setIsIconNative(z3);
        int i = this.testCode;
        if (i != 0) {
            isIconNative.setMediaExplds(i);
        }
        // A fresh manager is created on every call, so the listener's retries reload this call's
        // manager.
        this.adManager.setLoadConfig(isIconNative.build());
        // The listener is attached before the load starts, so no callback can be missed.
        this.adManager.setNativeAdManagerListener(new AdLoadListener(this, z, resultCallback));
        if (!TextUtils.isEmpty(this.searchQuery)) {
            this.adManager.loadAd(this.searchQuery);
        } else {
            this.adManager.loadAd();
        }
    }

    /**
     * Keeps the first occurrence and removes any later ad whose title, non-empty package name or
     * icon URL has already been seen; removed ads add nothing to the sets. Example: A (title X,
     * package p1, icon u1) is kept, B (title Y, package p1) is removed, and C (title Z, package
     * p2, icon u1) is removed.
     */
    public static void removeDuplicates(ArrayList arrayList) {
        if (arrayList.size() == 0) {
            return;
        }
        HashSet hashSet = new HashSet();
        HashSet hashSet2 = new HashSet();
        HashSet hashSet3 = new HashSet();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            INativeAd iNativeAd = (INativeAd) it.next();
            if (hashSet.contains(iNativeAd.getAdTitle()) || (!TextUtils.isEmpty(iNativeAd.getAdPackageName()) && hashSet2.contains(iNativeAd.getAdPackageName()))) {
                it.remove();
            } else if (!hashSet3.contains(iNativeAd.getAdIconUrl())) {
                hashSet.add(iNativeAd.getAdTitle());
                hashSet2.add(iNativeAd.getAdPackageName());
                hashSet3.add(iNativeAd.getAdIconUrl());
            } else {
                it.remove();
            }
        }
    }

}
