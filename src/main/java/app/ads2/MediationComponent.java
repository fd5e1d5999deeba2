/*
 * Implements a mediation-backed ad search session whose initialization runs on a background
 * executor; until initDone is set, requests are logged and dropped, except that prepareAd parks
 * its latest request. requestAd and showAd start one MediationQuery per AdRequestItem and collect
 * the resulting containers through callback tasks. requestAd serves items from cacheMap first,
 * which holds timestamped containers per item for at most an hour, and loadAdCache starts such
 * preloads. Items with a cache strategy are remembered so onIndexChanged can preload them again.
 * Results go out as MultiImageHolder messages through notifyResult, and loadedCount decides when a
 * shared batch is complete.
 */
package app.ads2;

import app.dispatch2.MultiTypeDispatcher;
import app.dispatch.MultiTaskHandler;
import app.finder.json.MultiImageHolder;
import app.finder.search.SearchFillTask;
import app.search.base.ExecutorProvider;
import app.search.base.ResultListener;
import app.search.base.SearchSession;
import message.ResultMessages;
import app.callback2.IndexListener;
import ads_mobile_sdk.MessageBuilders;
import camera.capture.ListenerAdapter;

import android.content.Context;
import android.text.TextUtils;

import com.mi.appfinder.common.bean.AdRequestBean;
import com.mi.appfinder.common.bean.Auth;
import com.mi.appfinder.common.bean.FinderContainer;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;
import com.xiaomi.onetrack.MiscHelpers;
import com.zeus.gmc.sdk.mobileads.columbus.cmpLib.CMPLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger;

public final class MediationComponent implements SearchSession, IndexListener {
    public Context context;
    /**
     * -1 before the first requestAd; set to 0 at the start of each requestAd and again after each
     * shared batch is delivered.
     */
    public int loadedCount = -1;
    /**
     * -1 before the first showAd, and set to 0 at the start of each one.
     */
    public int searchCount = -1;
    /**
     * Atomic because initialization runs on a background executor while request methods read this
     * flag on their callers' threads.
     */
    public final AtomicBoolean initDone = new AtomicBoolean(false);
    /**
     * Only the most recent early prepareAd is kept, since each call overwrites this field.
     */
    public CarouselItem pendingRequest;
    /**
     * Items with a cache strategy, added at most once each by requestAd and scanned on every index
     * change.
     */
    public final ArrayList pendingItems = new ArrayList();
    /**
     * Keyed by AdRequestItem, so lookups rely on that class's equals and hashCode; values are
     * TimedContainer.
     */
    public final HashMap cacheMap = new HashMap();

    @Override // app.callback2.IndexListener
    public final void onIndexChanged(int i) {
        Logger.info("MediationComponent", "preRequestCache ".concat(MiscHelpers.v(i)));
        if (!this.initDone.get()) {
            Logger.debug("MediationComponent", "Mediation init not finish when preRequestCache");
        } else {
            ArrayList pendingItems = this.pendingItems;
            if (!pendingItems.isEmpty()) {
                for (int i2 = 0; i2 < pendingItems.size(); i2++) {
                    AdRequestBean.AdRequestItem adRequestItem = (AdRequestBean.AdRequestItem) pendingItems.get(i2);
                    // Preloads only items whose strategy accepts this index, and skips items that
                    // already have a cache entry.
                    if (adRequestItem.cacheStrategy.shouldPreRequest(i) && !this.cacheMap.containsKey(adRequestItem)) {
                        Logger.info("MediationComponent", "preRequestCache id : " + adRequestItem.id);
                        loadAdCache(adRequestItem);
                    }
                }
            }
        }
    }

    @Override // app.search.base.SearchSession
    public final void activate() {
    }

    @Override // app.search.base.SearchSession
    public final void stop() {
    }

    @Override // app.search.base.SearchSession
    public final boolean isReady() {
        // Always ready; initialization state is checked inside each request method instead.
        return true;
    }

    @Override // app.search.base.SearchSession
    public final void prepareAd(AdRequestBean adRequestBean, int i) {
        Logger.debug("MediationComponent", "MediationComponent preloadRequest and CMPstate is " + CMPLib.canRequestAds(this.context));
        if (!this.initDone.get()) {
            Logger.debug("MediationComponent", "Mediation init not finish when preloadRequest");
            // The request is parked rather than dropped, so it can be replayed once initialization
            // finishes.
            this.pendingRequest = new CarouselItem(this, adRequestBean, i, 0);
            return;
        }
        try {
            if (adRequestBean.mAdItems.isEmpty()) {
                return;
            }
            // Starts a cache load for each item that has no entry yet; items already cached are
            // left alone.
            for (int i2 = 0; i2 < adRequestBean.mAdItems.size(); i2++) {
                AdRequestBean.AdRequestItem adRequestItem = adRequestBean.mAdItems.get(i2);
                if (!this.cacheMap.containsKey(adRequestItem)) {
                    Logger.info("MediationComponent", "loadAdCache : " + adRequestItem.toString());
                    loadAdCache(adRequestItem);
                }
            }
        } catch (Throwable th) {
            // Failures here are only logged; no listener is told.
            Logger.error("MediationComponent", "preloadRequest error", th);
        }
    }

    @Override // app.search.base.SearchSession
    public final void loadAd(String str, MultiTypeDispatcher multiTypeDispatcher) {
        StringBuilder sbBuildMessage = MessageBuilders.r("ColumbusImpl autoSuggestRequest, search Str= ", str, ", and CMPstate is ");
        sbBuildMessage.append(CMPLib.canRequestAds(this.context));
        Logger.debug("MediationComponent", sbBuildMessage.toString());
        // Loads nothing: it answers at once with message code 18 and the default text
        // ResultMessages holds for that code.
        multiTypeDispatcher.onResult(new MultiImageHolder(18, ResultMessages.defaults.get(18), null));
    }

    @Override // app.search.base.SearchSession
    public final void onAdResponse(AdRequestBean adRequestBean, ListenerAdapter listenerAdapter) {
        // With no items the listener is not called at all.
        if (adRequestBean.mAdItems.isEmpty()) {
            return;
        }
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < adRequestBean.mAdItems.size(); i++) {
            AdRequestBean.AdRequestItem adRequestItem = adRequestBean.mAdItems.get(i);
            TimedContainer timedContainer = (TimedContainer) this.cacheMap.get(adRequestItem);
            if (timedContainer != null) {
                FinderContainer finderContainer = timedContainer.container;
                // Only containers younger than 3,600,000 ms (one hour) are returned; abs treats a
                // timestamp ahead of the clock like one behind it, so an entry stamped two hours
                // in the future is also rejected.
                if (finderContainer != null && Math.abs(System.currentTimeMillis() - timedContainer.timestamp) < 3600000L) {
                    arrayList.add(finderContainer);
                }
            }
            // Every requested entry is removed whether or not it was used, so a cached container
            // is handed out at most once.
            this.cacheMap.remove(adRequestItem);
        }
        // If no fresh container was found, notifyResult sends the empty-result code.
        notifyResult(true, arrayList, listenerAdapter);
    }

    @Override // app.search.base.SearchSession
    public final void onQueryChanged(String str) {
        // Empty or null queries are not reported as page views.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        AdReportHelper.reportPV(str);
    }

    @Override // app.search.base.SearchSession
    public final void requestAd(AdRequestBean adRequestBean, int i, SearchFillTask searchFillTask) {
        Logger.debug("MediationComponent", "ColumbusImpl zeroStateRequest and CMPstate is " + CMPLib.canRequestAds(this.context));
        if (!this.initDone.get()) {
            Logger.debug("MediationComponent", "Mediation init not finish when zeroStateRequest");
            // Unlike prepareAd, nothing is parked here, so a request made before initialization
            // gets no result.
            return;
        }
        try {
            if (adRequestBean.mAdItems.isEmpty()) {
                return;
            }
            // The count restarts for each request; cache hits raise it below, before deliverAd
            // compares it with the item count.
            this.loadedCount = 0;
            ArrayList arrayList = new ArrayList();
            for (int i2 = 0; i2 < adRequestBean.mAdItems.size(); i2++) {
                AdRequestBean.AdRequestItem adRequestItem = adRequestBean.mAdItems.get(i2);
                TimedContainer timedContainer = (TimedContainer) this.cacheMap.get(adRequestItem);
                // cached ads are dropped after one hour
                if (timedContainer != null && Math.abs(System.currentTimeMillis() - timedContainer.timestamp) > 3600000L) {
                    Logger.info("MediationComponent", "Mediation tagId: " + adRequestItem.id + " cache is expired");
                    this.cacheMap.remove(adRequestItem);
                    timedContainer = null;
                }
                // At exactly 3,600,000 ms an entry is not treated as expired above, so it is still
                // served here; true marks the delivery as a cache hit in the logs.
                if (timedContainer != null) {
                    this.loadedCount++;
                    deliverAd(adRequestBean, adRequestItem, timedContainer.container, arrayList, searchFillTask, true);
                    this.cacheMap.remove(adRequestItem);
                } else {
                    // Cache miss: a live load starts, and AdCallbackTask gets the shared list and
                    // fill task so it can complete the delivery.
                    new MediationQuery(this.context, adRequestItem.id, adRequestItem.count, adRequestItem.retryCount, adRequestItem.mediaTestCode, "", adRequestItem.containerType, adRequestItem.type, adRequestItem.defaultValue, adRequestItem.isIconAd).loadAds(false, new AdCallbackTask(this, adRequestBean, adRequestItem, arrayList, searchFillTask));
                }
                // Remembers the item so later index changes can preload it; the contains check
                // keeps a single copy.
                if (adRequestItem.cacheStrategy != null && !this.pendingItems.contains(adRequestItem)) {
                    this.pendingItems.add(adRequestItem);
                }
            }
        } catch (Throwable th) {
            Logger.error("MediationComponent", "zeroStateRequest error", th);
            // The error is reported with code 2 and the exception's message.
            searchFillTask.onResult(new MultiImageHolder(2, th.getMessage(), null));
        }
    }

    /**
     * Routes one item's container: isolated items are reported on their own at once, while shared
     * items build up in arrayList until loadedCount reaches the number of items, then go out
     * together.
     */
    public final void deliverAd(AdRequestBean adRequestBean, AdRequestBean.AdRequestItem adRequestItem, FinderContainer finderContainer, ArrayList arrayList, SearchFillTask searchFillTask, boolean z) {
        if (finderContainer == null || finderContainer.mElements == null) {
            Logger.info("MediationComponent", "zeroStateRequest isCache: " + z + " tagId:" + adRequestItem.id + "  callback ad count: error");
        } else {
            Logger.info("MediationComponent", "zeroStateRequest isCache: " + z + " tagId:" + adRequestItem.id + "  callback ad count:" + finderContainer.mElements.size());
        }
        if (adRequestItem.isolated) {
            ArrayList arrayList2 = new ArrayList();
            if (finderContainer != null) {
                arrayList2.add(finderContainer);
            }
            notifyResult(true, arrayList2, searchFillTask);
            // When the last item to finish is isolated, no shared-item call is left to flush the
            // batch, so it is flushed here; hasSharedItem prevents an empty batch when every item
            // is isolated. Example: with shared A and B and isolated C finishing last, loadedCount
            // reaches 3 on C, so C is sent alone and then A and B together.
            if (this.loadedCount >= adRequestBean.mAdItems.size() && hasSharedItem(adRequestBean)) {
                notifyResult(true, arrayList, searchFillTask);
                this.loadedCount = 0;
            }
            return;
        }
        if (finderContainer != null) {
            arrayList.add(finderContainer);
        }
        // Example: with two shared items, the first call sees loadedCount 1 and keeps its
        // container, and the second sees 2, sends both and resets the count.
        if (this.loadedCount >= adRequestBean.mAdItems.size()) {
            notifyResult(true, arrayList, searchFillTask);
            this.loadedCount = 0;
        }
    }

    /**
     * True if at least one item is not isolated.
     */
    static boolean hasSharedItem(AdRequestBean adRequestBean) {
        for (int i = 0; i < adRequestBean.mAdItems.size(); i++) {
            if (!adRequestBean.mAdItems.get(i).isolated) {
                return true;
            }
        }
        return false;
    }

    public final void loadAdCache(AdRequestBean.AdRequestItem adRequestItem) {
        // Uses an empty search string, so the manager loads without a query.
        MediationQuery mediationQuery = new MediationQuery(this.context, adRequestItem.id, adRequestItem.count, adRequestItem.retryCount, adRequestItem.mediaTestCode, "", adRequestItem.containerType, adRequestItem.type, adRequestItem.defaultValue, adRequestItem.isIconAd);
        // The true flag marks the resulting entities as preloads; the result goes to a
        // MultiTaskHandler of kind 5 holding this component and the item.
        mediationQuery.loadAds(true, new MultiTaskHandler(5, this, adRequestItem));
    }

    @Override // app.search.base.SearchSession
    public final String getTag() {
        return "Mediation";
    }

    @Override // app.search.base.SearchSession
    public final void showAd(String str, AdRequestBean adRequestBean, ResultListener resultListener) {
        StringBuilder sbBuildMessage = MessageBuilders.r("ColumbusImpl searchRequest, search Str= ", str, ", and CMPstate is ");
        sbBuildMessage.append(CMPLib.canRequestAds(this.context));
        Logger.debug("MediationComponent", sbBuildMessage.toString());
        if (!this.initDone.get()) {
            Logger.debug("MediationComponent", "Mediation init not finish when searchRequest");
            // Requests made before initialization are dropped without a result.
            return;
        }
        try {
            if (adRequestBean.mAdItems.isEmpty()) {
                return;
            }
            this.searchCount = 0;
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < adRequestBean.mAdItems.size(); i++) {
                AdRequestBean.AdRequestItem adRequestItem = adRequestBean.mAdItems.get(i);
                // Each item loads with the search string, so the manager uses its query overload;
                // all tasks share one result list and the same listener.
                new MediationQuery(this.context, adRequestItem.id, adRequestItem.count, adRequestItem.retryCount, adRequestItem.mediaTestCode, str, adRequestItem.containerType, adRequestItem.type, adRequestItem.defaultValue, adRequestItem.isIconAd).loadAds(false, new AdCallbackTask(this, arrayList, adRequestItem, resultListener, adRequestBean, 0));
            }
        } catch (Throwable th) {
            Logger.error("MediationComponent", "searchRequest error", th);
            // The error is reported with code 6 and the exception's message.
            resultListener.onResult(new MultiImageHolder(6, th.getMessage(), null));
        }
    }

    @Override // app.search.base.SearchSession
    public final void initialize(Context context, Auth auth, boolean z, ExecutorProvider executorProvider) {
        // The context is stored before initialization is scheduled because the CMP checks and
        // every MediationQuery read it.
        this.context = context;
        executorProvider.getBackgroundExecutor().execute(new AdInitTask(0, this, auth, context, z));
    }

    @Override // app.search.base.SearchSession
    public final void destroyAd(String str, MultiTypeDispatcher multiTypeDispatcher) {
        StringBuilder sbBuildMessage = MessageBuilders.r("ColumbusImpl appStoreRequest, search Str= ", str, ", and CMPstate is ");
        sbBuildMessage.append(CMPLib.canRequestAds(this.context));
        Logger.debug("MediationComponent", sbBuildMessage.toString());
        // Like loadAd, this only answers with message code 13 and its default text; no ad is
        // touched.
        multiTypeDispatcher.onResult(new MultiImageHolder(13, ResultMessages.defaults.get(13), null));
    }

    /**
     * Chooses the message code: with z true, an empty list gives 2 and a non-empty one gives 1;
     * with z false they are 6 and 5. Every caller in this class passes true.
     */
    public static void notifyResult(boolean z, ArrayList arrayList, ResultListener resultListener) {
        if (arrayList.isEmpty()) {
            resultListener.onResult(new MultiImageHolder(z ? 2 : 6, "load columbus ads null", null));
        } else {
            resultListener.onResult(new MultiImageHolder(z ? 1 : 5, "load columbus ads success", arrayList));
        }
    }
}
