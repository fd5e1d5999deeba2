/*
 * Immutable record of one result's tracking, linking and shortcut data; 13 fields fulfil the
 * ResultSource contract, while id, impression and click-tracking URLs, linking rules, target
 * package, session id and API name are extra.
 */
package search.result

data class PseudoEntityActions(
    val id: Int,
    val impressionUrls: List<Url>?,
    val linkingRules: String,
    val clickTrackingUrls: List<String>?,
    override val packageName: String,
    val targetPackageName: String?,
    override val userHandle: Long,
    val sessionId: String,
    override val requestId: String,
    override val resultId: Int,
    override val entityId: String,
    val apiName: String,
    override val containerType: String,
    override val contentType: String,
    override val bundleSourceId: String?,
    override val shortcutId: String?,
    override val shortcutType: String,
    override val label: String,
    override val additionalActions: List<*>?,
    override val adState: String
) : ResultSource
