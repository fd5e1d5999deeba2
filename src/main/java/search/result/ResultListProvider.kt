/*
 * Supplier that leaves building a batch from the held result sources to its owning session until
 * it is invoked.
 */
package search.result

import search.suggest.SearchResultSource

class ResultListProvider(
    private val owner: TrackingSession,
    private val items: ArrayList<SearchResultSource>,
    private val caseIndex: Int
) : () -> Any {

    override fun invoke(): Any {
        return owner.buildBatch(items)
    }
}
