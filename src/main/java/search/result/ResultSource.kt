package search.result

/**
 * Raw fields of one search result; ResultPayload omits any that come back null.
 */
interface ResultSource {

   val adState: String?
   val additionalActions: List<*>?
   val bundleSourceId: String?
   val containerType: String?
   val requestId: String
   val entityId: String?
   val contentType: String?
   val label: String?
   val userHandle: Long?
   val resultId: Int
   val shortcutId: String?
   val shortcutType: String?
   val packageName: String?
}
