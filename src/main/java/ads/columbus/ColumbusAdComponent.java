/*
 * Connects Columbus native ad loading to the search session interface. initialize stores the
 * context and runs an AdInitTask on a background executor, and onIndexChanged, requestAd and
 * showAd do nothing until the initialized flag is true. requestAd starts one ColumbusAdLoader per
 * requested item and keeps items that have a cache strategy in pendingItems. onIndexChanged starts
 * preloads for those items, each handing its result to a MultiTaskHandler, and onAdResponse takes
 * out whatever containerCache holds for the requested items. Listeners receive MultiImageHolder
 * results whose numeric code depends on the request kind and on whether any ads came back.
 */
package ads.columbus;

import android.content.Context;

import app.ads2.AdCallbackTask;
import app.ads2.AdInitTask;
import app.callback2.IndexListener;
import app.dispatch.MultiTaskHandler;
import app.dispatch2.MultiTypeDispatcher;
import app.finder.json.MultiImageHolder;
import app.finder.search.SearchFillTask;
import app.search.base.ExecutorProvider;
import app.search.base.ResultListener;
import app.search.base.SearchSession;

import camera.capture.ListenerAdapter;

import com.mi.appfinder.common.bean.AdRequestBean;
import com.mi.appfinder.common.bean.Auth;
import com.mi.appfinder.common.bean.FinderContainer;
import com.xiaomi.onetrack.MiscHelpers;

import message.ResultMessages;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ColumbusAdComponent implements SearchSession, IndexListener {
    public Context appContext;
    /**
     * Maps an AdRequestItem to its preloaded FinderContainer; onIndexChanged skips items already
     * here, and onAdResponse reads and clears entries.
     */
    public final HashMap containerCache = new HashMap();
    /**
     * Gate for onIndexChanged, requestAd and showAd; while false they log and return without
     * calling any listener.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Items from requestAd that have a non-null cacheStrategy, each added once as judged by
     * contains, so onIndexChanged can read cacheStrategy without a null check.
     */
    public final ArrayList pendingItems = new ArrayList();
    /**
     * Starts at -1; showAd sets it to 0 once it has a non-empty request to load.
     */
    public int searchStatus = -1;
    /**
     * Starts at -1; requestAd sets it to 0 once it has a non-empty request to load.
     */
    public int zeroStateStatus = -1;

    /**
     * Picks the result code from the cached flag and emptiness: cached with two containers gives
     * code 1 and the list, while not cached with an empty list gives code 6 and a null payload.
     */
    public static void deliverAds(boolean cached, ArrayList arrayList, ResultListener resultListener) {
        if (arrayList.isEmpty()) {
            resultListener.onResult(new MultiImageHolder(cached ? 2 : 6, "load columbus ads null", null));
        } else {
            resultListener.onResult(new MultiImageHolder(cached ? 1 : 5, "load columbus ads success", arrayList));
        }
    }

    @Override // app.search.base.SearchSession
    public final void activate() {
    }

    @Override // app.search.base.SearchSession
    public final void destroyAd(String str, MultiTypeDispatcher multiTypeDispatcher) {
        Logger.debug("ColumbusComponent", "ColumbusImpl appStoreRequest, search Str= " + str);
        // No ads are loaded here; the dispatcher always gets code 13 with the default message
        // stored for that code.
        multiTypeDispatcher.onResult(new MultiImageHolder(13, ResultMessages.defaults.get(13), null));
    }

    // Hands out the containers preloaded for the requested items and drops them from the cache.
    @Override // app.search.base.SearchSession
    public final void onAdResponse(AdRequestBean adRequestBean, ListenerAdapter listenerAdapter) {
        // An empty request returns without calling the listener at all.
        if (!adRequestBean.mAdItems.isEmpty()) {
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < adRequestBean.mAdItems.size(); i++) {
                AdRequestBean.AdRequestItem adRequestItem = adRequestBean.mAdItems.get(i);
                HashMap hashMap = this.containerCache;
                FinderContainer finderContainer = (FinderContainer) hashMap.get(adRequestItem);
                if (finderContainer != null) {
                    arrayList.add(finderContainer);
                }
                // The entry is removed even when it held no container, so a second call for the
                // same items finds nothing and delivers code 2 with a null payload.
                hashMap.remove(adRequestItem);
            }
            // Passes true, so the listener gets code 1 or 2.
            deliverAds(true, arrayList, listenerAdapter);
        }
    }

    @Override // app.search.base.SearchSession
    public final String getTag() {
        return "Columbus";
    }

    @Override // app.search.base.SearchSession
    public final void initialize(Context context, Auth auth, boolean z, ExecutorProvider executorProvider) {
        // Stored before the init task is queued so that loaders built later by the request methods
        // have a context.
        this.appContext = context;
        // Initialization runs on the background executor, so this method returns before the init
        // task has run.
        executorProvider.getBackgroundExecutor().execute(new AdInitTask(this, z, auth, context));
    }

    @Override // app.search.base.SearchSession
    public final boolean isReady() {
        // Returns true whether or not initialization has finished; the request methods do their
        // own initialized check.
        return true;
    }

    @Override // app.search.base.SearchSession
    public final void loadAd(String str, MultiTypeDispatcher multiTypeDispatcher) {
        Logger.debug("ColumbusComponent", "ColumbusImpl autoSuggestRequest, search Str= " + str);
        // No ads are loaded here; the dispatcher always gets code 18 with its default message.
        multiTypeDispatcher.onResult(new MultiImageHolder(18, ResultMessages.defaults.get(18), null));
    }

    @Override // app.callback2.IndexListener
    public final void onIndexChanged(int i) {
        Logger.info("ColumbusComponent", "preRequestCache ".concat(MiscHelpers.v(i)));
        if (!this.initialized.get()) {
            Logger.debug("ColumbusComponent", "Columbus preRequestCache returned for not init");
            return;
        }
        ArrayList arrayList = this.pendingItems;
        if (arrayList.isEmpty()) {
            return;
        }
        for (int i10 = 0; i10 < arrayList.size(); i10++) {
            AdRequestBean.AdRequestItem adRequestItem = (AdRequestBean.AdRequestItem) arrayList.get(i10);
            // Preloads only items whose strategy enables index i and that have no cached container
            // yet; an item already cached is skipped.
            if (adRequestItem.cacheStrategy.isEnabledFor(i) && !this.containerCache.containsKey(adRequestItem)) {
                Logger.info("ColumbusComponent", "preRequestCache id : " + adRequestItem.id);
                // The empty query makes the loader call the plain loadAds rather than the query
                // load.
                new ColumbusAdLoader(this.appContext, adRequestItem.id, adRequestItem.count, "", adRequestItem.containerType, adRequestItem.type, adRequestItem.defaultValue, adRequestItem.mediaTestCode, adRequestItem.isIconAd).loadAds(new MultiTaskHandler(22, this, adRequestItem));
            }
        }
    }

    @Override // app.search.base.SearchSession
    public final void requestAd(AdRequestBean adRequestBean, int i, SearchFillTask searchFillTask) {
        Logger.debug("ColumbusComponent", "ColumbusImpl zeroStateRequest");
        if (!this.initialized.get()) {
            Logger.debug("ColumbusComponent", "Columbus zeroStateRequest returned for not init");
            return;
        }
        try {
            if (adRequestBean.mAdItems.isEmpty()) {
                return;
            }
            this.zeroStateStatus = 0;
            // One list shared by every item's AdCallbackTask in this request, so results from all
            // items arrive in the same list.
            ArrayList arrayList = new ArrayList();
            for (int i10 = 0; i10 < adRequestBean.mAdItems.size(); i10++) {
                AdRequestBean.AdRequestItem adRequestItem = adRequestBean.mAdItems.get(i10);
                new ColumbusAdLoader(this.appContext, adRequestItem.id, adRequestItem.count, "", adRequestItem.containerType, adRequestItem.type, adRequestItem.defaultValue, adRequestItem.mediaTestCode, adRequestItem.isIconAd).loadAds(new AdCallbackTask(this, arrayList, adRequestItem, searchFillTask, adRequestBean, 5));
                // Only items with a cache strategy become eligible for preloading in
                // onIndexChanged.
                if (adRequestItem.cacheStrategy != null) {
                    ArrayList arrayList2 = this.pendingItems;
                    if (!arrayList2.contains(adRequestItem)) {
                        arrayList2.add(adRequestItem);
                    }
                }
            }
        } catch (Throwable th) {
            // Any throwable while starting loads is reported as code 2 with its message; loads
            // already started for earlier items are not cancelled.
            Logger.error("ColumbusComponent", "zeroStateRequest error", th);
            searchFillTask.onResult(new MultiImageHolder(2, th.getMessage(), null));
        }
    }

    @Override // app.search.base.SearchSession
    public final void showAd(String str, AdRequestBean adRequestBean, ResultListener resultListener) {
        Logger.debug("ColumbusComponent", "ColumbusImpl searchRequest, search Str= " + str);
        if (!this.initialized.get()) {
            Logger.debug("ColumbusComponent", "Columbus searchRequest returned for not init");
            return;
        }
        try {
            if (adRequestBean.mAdItems.isEmpty()) {
                return;
            }
            this.searchStatus = 0;
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < adRequestBean.mAdItems.size(); i++) {
                AdRequestBean.AdRequestItem adRequestItem = adRequestBean.mAdItems.get(i);
                // Passes the search text, so the loader uses a query load unless the text is empty
                // or null.
                new ColumbusAdLoader(this.appContext, adRequestItem.id, adRequestItem.count, str, adRequestItem.containerType, adRequestItem.type, adRequestItem.defaultValue, adRequestItem.mediaTestCode, adRequestItem.isIconAd).loadAds(new AdCallbackTask(this, arrayList, adRequestItem, resultListener, adRequestBean, 4));
            }
        } catch (Throwable th) {
            Logger.error("ColumbusComponent", "searchRequest error", th);
            // Failures in the search path are reported as code 6, the code deliverAds uses for an
            // empty fresh result.
            resultListener.onResult(new MultiImageHolder(6, th.getMessage(), null));
        }
    }

    @Override // app.search.base.SearchSession
    public final void stop() {
    }
}
