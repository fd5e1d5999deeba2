/*
 * Declares one autosuggest operation in three overloads that differ only in whether the query
 * arrives as an AutoSuggestRequest, SuggestionLimits or SearchParams. Each also takes a search
 * context, a cancellation token, a layout object and a Kotlin Continuation. Each returns Object,
 * so an implementation can either return the container list at once or suspend and later resume
 * the continuation with it. DefaultArgs forwards a call with the layout left out to the
 * SuggestionLimits overload.
 */
package io.branch.search.internal.workflow;

import java.util.List;

import kotlin.coroutines.Continuation;

import io.branch.search.internal.AutoSuggestRequest;
import io.branch.search.internal.SearchParams;
import io.branch.search.internal.SuggestionLimits;
import io.branch.search.internal.context.SearchContext;
import io.branch.search.ui.BranchContainer;

/**
 * Runs autosuggest for a search context.
 */
public interface WorkflowRunner {

    Object runAutosuggest(SearchContext searchContext,
                                 AutoSuggestRequest request,
                                 CancellationToken cancellationToken,
                                 Object layout,
                                 Continuation<? super List<BranchContainer>> continuation);

    Object runAutosuggest(SearchContext searchContext,
                                 SuggestionLimits suggestions,
                                 CancellationToken cancellationToken,
                                 Object layout,
                                 Continuation<? super List<BranchContainer>> continuation);

    Object runAutosuggest(SearchContext searchContext,
                                 SearchParams searchResult,
                                 CancellationToken cancellationToken,
                                 Object layout,
                                 Continuation<? super List<BranchContainer>> continuation);

    /**
     * Static helper for calling the SuggestionLimits overload with optional arguments; it keeps no
     * state and only forwards.
     */
    abstract class DefaultArgs {

        // Bit 8 of the mask means the layout argument was left out and defaults to null.
        public static Object runAutosuggest$default(
                WorkflowRunner workflowRunner,
                SearchContext searchContext,
                SuggestionLimits suggestions,
                CancellationToken cancellationToken,
                Object layout,
                Continuation continuation, int mask, Object handler) {
            if (handler == null) {
                // With mask 8 the layout becomes null even if a value was passed; with mask 0 the
                // given layout is passed through.
                return workflowRunner.runAutosuggest(searchContext, suggestions, cancellationToken, (mask & 8) != 0 ? null : layout,
                        continuation);
            }
            // Any non-null handler is refused, so this helper never dispatches to a super
            // implementation.
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: runAutosuggest");
        }
    }
}
