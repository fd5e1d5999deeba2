/*
 * Turns a raw app store response into search results. The context's data source builds the entity
 * links, and every outcome, including cancellation, comes back as an Outcome instead of being
 * thrown.
 */
package io.branch.search.internal.postprocess

import androidx.core.os.OperationCanceledException
import io.branch.search.internal.BranchAppStoreRequest
import io.branch.search.internal.LocalError
import io.branch.search.internal.LocalError.ErrorCode
import io.branch.search.internal.analytics.AnalyticsLog
import io.branch.search.internal.analytics.VirtualRequest
import io.branch.search.internal.context.SearchContext
import io.branch.search.internal.SearchResults
import io.branch.search.internal.SearchEntityLink
import io.branch.search.internal.util.Outcome
import io.branch.search.internal.util.optJsonObjectList
import io.branch.search.internal.workflow.CancellationToken
import java.util.concurrent.CancellationException
import org.json.JSONObject

/**
 * Post-processes app store requests.
 */
internal object AppStorePostProcessor {

    suspend fun processRequest(
        request: VirtualRequest,
        searchContext: SearchContext,
        appStoreRequest: BranchAppStoreRequest,
        response: JSONObject,
        cancellationToken: CancellationToken
    ): Outcome {
        return try {
            // At run time the cast only checks for a List because of type erasure, so elements of
            // another type would fail later, where they are read.
            @Suppress("UNCHECKED_CAST")
            val mappedItems = searchContext.dataSource.buildResults(
                request,
                appStoreRequest,
                response,
                cancellationToken
            ) as List<SearchEntityLink>
            Outcome.Success(SearchResults(mappedItems, request.requestId))
        } catch (e: CancellationException) {
            // This catch must stay ahead of the Exception catch, since a cancellation is also an
            // Exception and would otherwise be reported as a post-processing error.
            Outcome.Failure(LocalError(ErrorCode.REQUEST_CANCELED, e))
        } catch (e: OperationCanceledException) {
            Outcome.Failure(LocalError(ErrorCode.REQUEST_CANCELED, e))
        } catch (e: Exception) {
            // Only unexpected failures are logged here; the two cancellation cases above are not.
            AnalyticsLog.log("AppStorePostProcessor", e)
            Outcome.Failure(LocalError(ErrorCode.POST_PROCESSING_ERR, e))
        }
    }

    /**
     * JvmStatic lets Java callers call this as a static method on the object.
     */
    @JvmStatic
    fun getValues(jsonObject: JSONObject) = jsonObject.optJsonObjectList("values")
}
