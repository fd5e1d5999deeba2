/*
 * Defines one operation that serves an app store request, taking a search context, the request, a
 * callback and a cancellation token, all declared non-null.
 */
package io.branch.search.internal.interfaces;

import androidx.annotation.NonNull;

import io.branch.search.internal.BranchAppStoreRequest;
import io.branch.search.internal.context.SearchContext;
import io.branch.search.internal.ui.AppStoreCallback;
import io.branch.search.internal.workflow.CancellationToken;

public interface AppStoreRequestHandler {
    void handleAppStoreRequest(
            @NonNull SearchContext context,
            @NonNull BranchAppStoreRequest request,
            @NonNull AppStoreCallback callback,
            @NonNull CancellationToken cancellationToken
    );
}
