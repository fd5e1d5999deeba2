package analytics.bridge

import io.branch.search.internal.RequestResult

/**
 * The answer a [RequestCallback] gets: the results (a list, or null) and how the request ended.
 */
class BestMatchClickHandler internal constructor(@JvmField val results: Any?, @JvmField internal val status: RequestResult?)
