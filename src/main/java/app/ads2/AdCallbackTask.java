package app.ads2;

import ads.columbus.ColumbusAdComponent;

import androidx.lifecycle.E_2;

import kotlin.Unit;
import app.dispatch2.MultiTypeDispatcher;
import app.finder.search.SearchFillTask;
import app.search.base.ResultListener;
import app.search5.SearchRunnable;
import task.TaskAction;
import app.task.DispatchTask;

import callables.MultiTypeCallable;
import continuations.MultiTypeContinuation;

import config.FetchResponse;
import config.RemoteConfigFetcher;

import errors.FetchException;
import errors.InstallationException;

import installations.InstallationToken;

import com.mi.appfinder.common.bean.AdRequestBean;
import com.mi.appfinder.common.bean.FinderContainer;

import concurrent.callbacks.Completer;
import concurrent.callbacks.CompleterHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Executor;

import v4.FetchCallback;
import v4.Task;
import v4.TaskCallback;

import logging.Logger2;

/**
 * One callback object for several interfaces. Which field holds what depends on the interface
 * method called and, for onResult, on mode.
 */
public final class AdCallbackTask
        implements CompleterHandler, ContainerCallback, TaskCallback, ads.columbus.ContainerCallback
{
    public final int mode;
    public final Object owner;
    public final Object request;
    public final Object item;
    public final Object results;
    public final Object callback;

    /**
     * Argument order differs from field order: owner, results, item, callback, request, mode.
     */
    public AdCallbackTask(Object owner, Object results, Object item, Object callback, Object request, int mode)
    {
        this.mode = mode;
        this.owner = owner;
        this.results = results;
        this.item = item;
        this.callback = callback;
        this.request = request;
    }

    /**
     * Mode 1: each result is passed on to deliverAd.
     */
    public AdCallbackTask(MediationComponent owner, AdRequestBean request, AdRequestBean.AdRequestItem item, ArrayList results, SearchFillTask callback)
    {
        this.mode = 1;
        this.owner = owner;
        this.request = request;
        this.item = item;
        this.results = results;
        this.callback = callback;
    }

    /**
     * Here owner is an Executor, results a DispatchTask, item a String key, request the E_2 source
     * and callback a TaskAction. The search runs on the executor, and this returns Unit without
     * waiting for it.
     */
    @Override
    public Object attachCompleter(Completer paramCompleter)
    {
        TaskAction action = (TaskAction)callback;
        E_2 source = (E_2)request;
        DispatchTask dispatchTask = (DispatchTask)results;
        String key = (String)item;
        Executor executor = (Executor)owner;
        executor.execute(new SearchRunnable(dispatchTask, key, action, source, paramCompleter, 1));
        return Unit.INSTANCE;
    }


    // Counts the answers per request; isolated items are reported at once, the others once every item has answered.
    @Override
    public void onResult(FinderContainer paramFinderContainer)
    {
        switch (mode)
        {
            case 0:
            {
                MediationComponent localMediationComponent = (MediationComponent)owner;
                // The counter lives on the component and is shared by every callback of the
                // request. It goes up for isolated items and for null containers too.
                localMediationComponent.searchCount = (1 + localMediationComponent.searchCount);
                int i = localMediationComponent.searchCount;
                ArrayList localArrayList = (ArrayList) results;
                Logger2.info("MediationComponent", "searchRequest callback:" + i + "," + localArrayList.size());
                // For example, with 3 items of which one is isolated, that one is reported alone
                // at once. The shared list of the other two is reported once the count reaches 3.
                if (((AdRequestBean.AdRequestItem) item).isolated)
                {
                    ArrayList isolatedList = new ArrayList();
                    if (paramFinderContainer != null) {
                        isolatedList.add(paramFinderContainer);
                    }
                    MediationComponent.notifyResult(false, isolatedList, (ResultListener) callback);
                }
                else
                {
                    if (paramFinderContainer != null) {
                        localArrayList.add(paramFinderContainer);
                    }
                    if (localMediationComponent.searchCount >= ((AdRequestBean) request).mAdItems.size())
                    {
                        MediationComponent.notifyResult(false, localArrayList, (ResultListener) callback);
                        // Resetting to 0 readies the counter for the next request. The results
                        // list itself is not cleared here.
                        localMediationComponent.searchCount = 0;
                    }
                }
                return;
            }
            case 1:
            {
                MediationComponent localMediationComponent = (MediationComponent)owner;

                // Unlike modes 0 and 4, this count does not gate delivery. Every answer goes
                // straight to deliverAd.
                localMediationComponent.loadedCount = (1 + localMediationComponent.loadedCount);
                localMediationComponent.deliverAd((AdRequestBean) this.request, (AdRequestBean.AdRequestItem) this.item, paramFinderContainer, (ArrayList) this.results, (SearchFillTask) this.callback, false);
                break;
            }
            case 4:
            {
                ColumbusAdComponent localColumbusAdComponent3 = (ColumbusAdComponent)owner;
                // Same counting as mode 0, kept in searchStatus for Columbus search requests.
                localColumbusAdComponent3.searchStatus = (1 + localColumbusAdComponent3.searchStatus);
                int k = localColumbusAdComponent3.searchStatus;
                ArrayList localArrayList2 = (ArrayList)results;
                Logger2.info("ColumbusComponent", "searchRequest callback:" + k + "," + localArrayList2.size());
                if (((AdRequestBean.AdRequestItem)item).isolated)
                {
                    ArrayList localArrayList3 = new ArrayList();
                    if (paramFinderContainer != null) {
                        localArrayList3.add(paramFinderContainer);
                    }
                    ColumbusAdComponent.deliverAds(false, localArrayList3, (ResultListener)callback);
                    break;
                }
                if (paramFinderContainer != null) {
                    localArrayList2.add(paramFinderContainer);
                }
                if (localColumbusAdComponent3.searchStatus >= ((AdRequestBean)request).mAdItems.size())
                {
                    ColumbusAdComponent.deliverAds(false, localArrayList2, (ResultListener)callback);
                    localColumbusAdComponent3.searchStatus = 0;
                }
                return;
            }

            default:
            {
                ColumbusAdComponent localColumbusAdComponent2 = (ColumbusAdComponent)owner;
                // Zero-state requests keep their own counter, so they never mix with search
                // counts. They report with true and a SearchFillTask callback.
                localColumbusAdComponent2.zeroStateStatus = (1 + localColumbusAdComponent2.zeroStateStatus);
                int m = localColumbusAdComponent2.zeroStateStatus;
                ArrayList localArrayList1 = (ArrayList)results;
                Logger2.info("ColumbusComponent", "zeroStateRequest callback:" + m + "," + localArrayList1.size());
                if (((AdRequestBean.AdRequestItem)item).isolated)
                {
                    ArrayList localArrayList4 = new ArrayList();
                    if (paramFinderContainer != null) {
                        localArrayList4.add(paramFinderContainer);
                    }
                    ColumbusAdComponent.deliverAds(true, localArrayList4, (SearchFillTask)callback);
                    break;
                }
                if (paramFinderContainer != null) {
                    localArrayList1.add(paramFinderContainer);
                }
                if (localColumbusAdComponent2.zeroStateStatus >= ((AdRequestBean)request).mAdItems.size())
                {
                    ColumbusAdComponent.deliverAds(true, localArrayList1, (SearchFillTask)callback);
                    localColumbusAdComponent2.zeroStateStatus = 0;
                }
                return;
            }
        }
    }

    @Override
    public Object fetchConfig(FetchCallback fetchCallback) {
        Task failedTask;
        Date date = (Date) this.callback;
        HashMap extras =  (HashMap) this.request;
        RemoteConfigFetcher remoteConfigFetcher = (RemoteConfigFetcher) this.owner;
        // The ID task is checked first, so if both fail only the ID failure is reported, wrapping
        // its cause.
        if (!((Task) this.results).isSuccessful()) {
            failedTask = Logger2.forException(new InstallationException("Firebase Installations failed to get installation ID for fetch.", ((Task) this.results).getException()));
        } else if (!((Task) this.item).isSuccessful()) {
            failedTask = Logger2.forException(new InstallationException("Firebase Installations failed to get installation auth token for fetch.", ((Task) this.item).getException()));
        } else {
            try {
                String installationId = (String) ((Task) this.results).getResult();
                String authToken = ((InstallationToken) ((Task) this.item).getResult()).token;
                FetchResponse response = remoteConfigFetcher.fetch(installationId, authToken, date,
                        extras);
                // A nonzero status returns the response as it is. On status 0 the configs go
                // through two steps on the cache's executor, then the response is handed on on the
                // fetcher's executor.
                return response.status != 0
                        ? Logger2.forResult(response)
                        : Logger2.call(new MultiTypeCallable(3, remoteConfigFetcher.cache, response.configs), remoteConfigFetcher.cache.executor)
                                .then(remoteConfigFetcher.cache.executor, new MultiTypeContinuation(13, remoteConfigFetcher.cache, response.configs))
                                .then(remoteConfigFetcher.executor, new MultiTypeDispatcher(response, 20));
            } catch (FetchException e) {
                // A fetch error becomes a failed task instead of propagating to the caller.
                return Logger2.forException(e);
            }
        }
        return failedTask;
    }
}
