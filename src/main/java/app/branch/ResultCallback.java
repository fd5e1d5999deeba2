/*
 * Receives a Branch search response, logs how many containers came back, then turns it into a
 * MultiImageHolder for the listener that resultType selects. Type 0 (auto-suggest) builds the
 * holder inline with container type 27 and sends it to a MultiTypeDispatcher. Type 1 uses
 * BranchResultMapper kind 2, and type 2 uses kind 4 with a dispatcher. Any other value uses kind 1
 * and a SearchFillTask. Because target is cast per type, the constructor must receive a listener
 * of the class that its type expects, or onResults throws ClassCastException.
 */
package app.branch;

import app.dispatch2.MultiTypeDispatcher;

import app.finder.search.SearchFillTask;

import android.text.TextUtils;

import com.mi.appfinder.common.bean.FinderContainer;

import io.branch.search.internal.RequestResult;
import io.branch.search.ui.BranchContainer;
import io.branch.search.ui.BranchEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import analytics.bridge.RequestCallback;
import analytics.bridge.BestMatchClickHandler;

import app.search.base.ResultListener;

import logging.Logger;

import message.ResultMessages;

import app.finder.json.MultiImageHolder;

public final class ResultCallback implements RequestCallback {
    /**
     * Chooses the branch in onResults: 0, 1, 2, or any other value for the last branch.
     */
    public final int resultType;
    public final ResultListener target;

    public ResultCallback(ResultListener resultlistener, int type) {
        resultType = type;
        target = resultlistener;
    }

    @Override
    public final void onResults(BestMatchClickHandler bestMatchClickHandler) {
        switch (resultType) {
            case 0:
                MultiTypeDispatcher dispatcher = (MultiTypeDispatcher) target;
                StringBuilder sb =
                        new StringBuilder(
                                "BranchSearchComponent autoSuggestRequest, search auto suggestion"
                                        + " count= ");
                Object obj = bestMatchClickHandler.results;
                Logger.verbose(
                        "BranchSearchComponent",
                        sb.append(obj != null ? Integer.valueOf(((List) obj).size()) : "0, none auto"
                                        + " suggest")
                                .toString());
                RequestResult requestresult = bestMatchClickHandler.status;
                String s = requestresult.getDetail();
                MultiImageHolder d1;
                // Auto-suggest builds its holder inline, with the same precedence as
                // BranchResultMapper: status.isOther(), then wasCancelled, then null results. Its codes
                // 15/17/16/14/23 match the mapper's kind 8.
                if (requestresult.isOther()) {
                    int i = 15;
                    if (TextUtils.isEmpty(s)) {
                        s = ResultMessages.defaults.get(Integer.valueOf(i));
                    }
                    d1 = new MultiImageHolder(i, s, null);
                } else {
                    boolean cancel = requestresult.wasCancelled(null);
                    int i;
                    if (cancel) {
                        i = 17;
                        if (TextUtils.isEmpty(s)) {
                            s = ResultMessages.defaults.get(Integer.valueOf(17));
                        }
                        d1 = new MultiImageHolder(i, s, null);
                    } else {
                        List list1 = (List) obj;
                        if (list1 == null) {
                            i = 16;
                            if (TextUtils.isEmpty(s)) {
                                s = ResultMessages.defaults.get(Integer.valueOf(i));
                            }
                            d1 = new MultiImageHolder(i, s, null);
                        } else {
                            ArrayList arraylist1 = new ArrayList();
                            Iterator iterator = list1.iterator();
                            // Loops until the iterator is exhausted, visiting every container once
                            // in list order.
                            do {
                                if (!iterator.hasNext()) {
                                    break;
                                }
                                BranchContainer branchcontainer = (BranchContainer) iterator.next();
                                List list2 = branchcontainer.getContent();
                                FinderContainer finderContainer = null;
                                if (!list2.isEmpty()) {
                                    ArrayList finderEntities = new ArrayList();
                                    Iterator iterator1 = list2.iterator();
                                    while (iterator1.hasNext()) {
                                        // Every entity in an auto-suggest container is cast to
                                        // AutoSuggestion, so any other entity type here throws
                                        // ClassCastException.
                                        BranchEntity.AutoSuggestion branchEntityAutoSuggestion =
                                                (BranchEntity.AutoSuggestion) iterator1.next();
                                        finderEntities.add(
                                                BranchFinderEntity.fromBranchEntity(
                                                        branchEntityAutoSuggestion));
                                    }
                                    if (!finderEntities.isEmpty()) {
                                        // All auto-suggest containers get the fixed type 27
                                        // instead of a code from getIntType.
                                        finderContainer =
                                                new FinderContainer(
                                                        java.util.Objects.toString(branchcontainer.getHeader(), null),
                                                        27,
                                                        finderEntities);
                                    }
                                }
                                if (finderContainer != null) {
                                    arraylist1.add(finderContainer);
                                }
                            } while (true);
                            // No surviving container gives 23, otherwise 14. Either way the
                            // (possibly empty) list is passed on, unlike the failure cases, which
                            // pass null.
                            if (arraylist1.isEmpty()) {
                                i = 23;
                            } else {
                                i = 14;
                            }
                            if (TextUtils.isEmpty(s)) {
                                s = ResultMessages.defaults.get(Integer.valueOf(i));
                            }
                            d1 = new MultiImageHolder(i, s, arraylist1);
                        }
                    }
                }
                // Exactly one holder is delivered per response, whatever the outcome.
                dispatcher.onResult(d1);
                return;
            case 1:
                ResultListener resultListener = this.target;
                StringBuilder sb1 =
                        new StringBuilder(
                                "BranchSearchComponent searchRequest, search results "
                                        + "count= ");
                Object obj1 = bestMatchClickHandler.results;
                Logger.verbose(
                        "BranchSearchComponent",
                        sb1.append(obj1 != null ? Integer.valueOf(((List) obj1).size()) : "0, none"
                                        + " results")
                                .toString());
                // Kind 2 is not one of the mapper's special kinds 1, 4 and 8, so search results
                // get the default codes 6/8/7/21/5.
                resultListener.onResult(BranchResultMapper.buildResult(2, bestMatchClickHandler));
                return;
            case 2:
                MultiTypeDispatcher dispatcher1 = (MultiTypeDispatcher) target;
                StringBuilder sb2 =
                        new StringBuilder(
                                "BranchSearchComponent appStoreRequest, search appstore count= ");
                Object obj2 = bestMatchClickHandler.results;
                Logger.verbose(
                        "BranchSearchComponent",
                        sb2.append(obj2 != null ? Integer.valueOf(((List) obj2).size()) : "0, none"
                                        + " appstore")
                                .toString());
                // Kind 4 gives the app-store codes 10/12/11/22/9.
                dispatcher1.onResult(BranchResultMapper.buildResult(4, bestMatchClickHandler));
                return;
            default:
                // Reached by every resultType other than 0, 1 and 2.
                SearchFillTask searchfilltask = (SearchFillTask) target;
                StringBuilder sb3 =
                        new StringBuilder(
                                "BranchSearchComponent zeroStateRequest, zero search results "
                                        + "count= ");
                Object obj3 = bestMatchClickHandler.results;
                Logger.verbose(
                        "BranchSearchComponent",
                        sb3.append(obj3 != null ? Integer.valueOf(((List) obj3).size()) : "0, none zero"
                                        + " results")
                                .toString());
                // Kind 1 gives the zero-state codes 2/4/3/20/1.
                searchfilltask.onResult(BranchResultMapper.buildResult(1, bestMatchClickHandler));
                return;
        }
    }
}
