/*
 * Sends one ad-load answer back to the component that asked for it, choosing the branch by mode:
 * modes 0 and 1 go to a MediationComponent, while mode 4 and every other mode go to a
 * ColumbusAdComponent. The task keeps its owner, request, item, result list and callback as
 * untyped fields, and onResult casts them for the branch it takes. Each answer bumps a counter
 * kept on the owner rather than on the task, so several tasks pointing at one owner count into the
 * same total.
 */
package app.ads2;

import ads.columbus.ColumbusAdComponent;

import app.finder.search.SearchFillTask;
import app.search.base.ResultListener;

import com.mi.appfinder.common.bean.AdRequestBean;
import com.mi.appfinder.common.bean.FinderContainer;

import java.util.ArrayList;

import logging.Logger;

public final class AdCallbackTask
        implements ContainerCallback, ads.columbus.ContainerCallback
{
    /**
     * Picks the branch in onResult: 0 is mediation search, 1 is mediation load delivery, 4 is
     * Columbus search, and any other value is Columbus zero-state.
     */
    public final int mode;
    public final Object owner;
    public final Object request;
    public final Object item;
    /**
     * Non-isolated answers are gathered here, so a batch builds up across answers only when the
     * tasks for one request share this same list.
     */
    public final Object results;
    public final Object callback;

    /**
     * The arguments must fit the mode given, because onResult casts them per branch and a mismatch
     * throws ClassCastException only when the answer arrives.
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
     * Fixes mode 1, so every answer from a task built this way is passed on to deliverAd.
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


    // Counts the answers per request; isolated items are reported at once, the others once every item has answered.
    @Override
    public void onResult(FinderContainer paramFinderContainer)
    {
        switch (mode)
        {
            case 0:
            {
                MediationComponent localMediationComponent = (MediationComponent)owner;
                // The count goes up before any check and even for a null answer, so a failed item
                // still counts toward completing the request.
                localMediationComponent.searchCount = (1 + localMediationComponent.searchCount);
                int i = localMediationComponent.searchCount;
                ArrayList localArrayList = (ArrayList) results;
                Logger.info("MediationComponent", "searchRequest callback:" + i + "," + localArrayList.size());
                // An isolated item is delivered on its own in a fresh list, which is empty when
                // the answer is null.
                if (((AdRequestBean.AdRequestItem) item).isolated)
                {
                    ArrayList isolatedList = new ArrayList();
                    if (paramFinderContainer != null) {
                        isolatedList.add(paramFinderContainer);
                    }
                    MediationComponent.notifyResult(false, isolatedList, (ResultListener) callback);
                }
                else if (paramFinderContainer != null)
                {
                    localArrayList.add(paramFinderContainer);
                }
                // The gathered list is flushed only when both hold; for example, with 3 items the
                // third answer makes the count 3, and if the request has a shared item the list
                // goes out and the count drops back.
                if (localMediationComponent.searchCount >= ((AdRequestBean) request).mAdItems.size() && MediationComponent.hasSharedItem((AdRequestBean) request))
                {
                    MediationComponent.notifyResult(false, localArrayList, (ResultListener) callback);
                    // Resetting lets the next request on the same owner start counting from zero.
                    localMediationComponent.searchCount = 0;
                }
                return;
            }
            case 1:
            {
                MediationComponent localMediationComponent = (MediationComponent)owner;

                // The count already includes this answer by the time deliverAd runs, and deliverAd
                // gets false as its last argument.
                localMediationComponent.loadedCount = (1 + localMediationComponent.loadedCount);
                localMediationComponent.deliverAd((AdRequestBean) this.request, (AdRequestBean.AdRequestItem) this.item, paramFinderContainer, (ArrayList) this.results, (SearchFillTask) this.callback, false);
                break;
            }
            case 4:
            {
                ColumbusAdComponent localColumbusAdComponent3 = (ColumbusAdComponent)owner;
                // Same steps as mode 0, but on the Columbus searchStatus counter, with deliverAds
                // given false and a ResultListener.
                localColumbusAdComponent3.searchStatus = (1 + localColumbusAdComponent3.searchStatus);
                int k = localColumbusAdComponent3.searchStatus;
                ArrayList localArrayList2 = (ArrayList)results;
                Logger.info("ColumbusComponent", "searchRequest callback:" + k + "," + localArrayList2.size());
                if (((AdRequestBean.AdRequestItem)item).isolated)
                {
                    ArrayList localArrayList3 = new ArrayList();
                    if (paramFinderContainer != null) {
                        localArrayList3.add(paramFinderContainer);
                    }
                    ColumbusAdComponent.deliverAds(false, localArrayList3, (ResultListener)callback);
                }
                else if (paramFinderContainer != null) {
                    localArrayList2.add(paramFinderContainer);
                }
                if (localColumbusAdComponent3.searchStatus >= ((AdRequestBean)request).mAdItems.size() && MediationComponent.hasSharedItem((AdRequestBean)request))
                {
                    ColumbusAdComponent.deliverAds(false, localArrayList2, (ResultListener)callback);
                    localColumbusAdComponent3.searchStatus = 0;
                }
                return;
            }

            default:
            {
                ColumbusAdComponent localColumbusAdComponent2 = (ColumbusAdComponent)owner;
                // Zero-state answers use their own counter and call deliverAds with true and the
                // callback cast to SearchFillTask, not ResultListener.
                localColumbusAdComponent2.zeroStateStatus = (1 + localColumbusAdComponent2.zeroStateStatus);
                int m = localColumbusAdComponent2.zeroStateStatus;
                ArrayList localArrayList1 = (ArrayList)results;
                Logger.info("ColumbusComponent", "zeroStateRequest callback:" + m + "," + localArrayList1.size());
                if (((AdRequestBean.AdRequestItem)item).isolated)
                {
                    ArrayList localArrayList4 = new ArrayList();
                    if (paramFinderContainer != null) {
                        localArrayList4.add(paramFinderContainer);
                    }
                    ColumbusAdComponent.deliverAds(true, localArrayList4, (SearchFillTask)callback);
                }
                else if (paramFinderContainer != null) {
                    localArrayList1.add(paramFinderContainer);
                }
                // The Columbus branches also use MediationComponent.hasSharedItem to decide when
                // to flush.
                if (localColumbusAdComponent2.zeroStateStatus >= ((AdRequestBean)request).mAdItems.size() && MediationComponent.hasSharedItem((AdRequestBean)request))
                {
                    ColumbusAdComponent.deliverAds(true, localArrayList1, (SearchFillTask)callback);
                    localColumbusAdComponent2.zeroStateStatus = 0;
                }
                return;
            }
        }
    }
}
