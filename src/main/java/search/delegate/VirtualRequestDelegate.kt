package search.delegate

import search.result.ResultSource
import search.suggest.RequestData

/**
 * The result source of a virtual entity (an autosuggestion the workflow adds): it takes the next
 * result id of its request and has no entity fields of its own.
 */
class VirtualRequestDelegate(request: RequestData) : ResultSource {
    override val requestId: String = request.sessionId
    override val resultId: Int = request.removalCounter.getAndIncrement()
    override val adState: String? = null
    override val additionalActions: List<*>? = null
    override val bundleSourceId: String? = null
    override val containerType: String? = null
    override val entityId: String? = null
    override val contentType: String? = null
    override val label: String? = null
    override val userHandle: Long? = null
    override val shortcutId: String? = null
    override val shortcutType: String? = null
    override val packageName: String? = null
}
