package analytics.bridge

import io.branch.search.internal.F_2

internal object ResultFactory {
    /**
     * result may be null and is passed straight to BestMatchClickHandler.
     */
    @JvmStatic
    fun of(result: Any?, status: F_2): BestMatchClickHandler {
        return BestMatchClickHandler(result, status)
    }
}
