/*
 * Static factory that wraps a result and its RequestResult status in a BestMatchClickHandler.
 */
package analytics.bridge

import io.branch.search.internal.RequestResult

internal object ResultFactory {
    @JvmStatic
    fun of(result: Any?, status: RequestResult?): BestMatchClickHandler {
        return BestMatchClickHandler(result, status)
    }
}
