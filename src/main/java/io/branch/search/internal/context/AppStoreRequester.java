/*
 * Declares the contract for requesting app-store results and running search workflows that produce
 * lists of BranchContainer, each call tied to a VirtualRequest and most also to a
 * CancellationToken. The three methods that take a Continuation follow Kotlin's suspend-function
 * convention, so their Object return is either the result or the suspension marker.
 */
package io.branch.search.internal.context;

import io.branch.search.internal.BranchAppStoreRequest;
import io.branch.search.internal.SuggestionLimits;
import io.branch.search.internal.SearchParams;
import io.branch.search.internal.analytics.VirtualRequest;
import io.branch.search.internal.workflow.CancellationToken;
import io.branch.search.ui.BranchContainer;

import java.util.List;

import org.json.JSONObject;

public interface AppStoreRequester
{
    Object requestAppStore(BranchAppStoreRequest result, VirtualRequest vr, kotlin.coroutines.Continuation<? super io.branch.search.internal.util.Outcome> c);
    Object runWorkflow(final SearchContext context, final SearchParams specs, final VirtualRequest request, final CancellationToken can, kotlin.coroutines.Continuation<? super List<? extends BranchContainer>> completion);
    /**
     * Differs from runWorkflow by taking SuggestionLimits in place of SearchParams, plus two
     * separate time budgets, maxImmediate and maxDelayed.
     */
    Object runTimedWorkflow(SearchContext context, SuggestionLimits limits, final VirtualRequest request, final CancellationToken can, long maxImmediate, long maxDelayed, kotlin.coroutines.Continuation<? super List<? extends BranchContainer>> completion);
    List collectResults(final SearchParams task, final VirtualRequest request, final CancellationToken can);
    List buildResults(final VirtualRequest request, BranchAppStoreRequest result, final JSONObject responseHits, final CancellationToken can);
}
