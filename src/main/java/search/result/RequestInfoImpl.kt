/*
 * Bundles a VirtualRequest's map, api and id with a concurrent analytics map, a results list and a
 * mutable removals list.
 */
package search.result

import java.util.concurrent.ConcurrentHashMap
import search.suggest.VirtualRequest

data class RequestInfoImpl(
  val request: Map<String, Any?>,
  val api: String,
  val requestId: String,
  val requestLevelAnalytics: ConcurrentHashMap<String, Any?>,
  val resultsAfter: List<Any?>,
  val removals: ArrayList<Any?>
) : VirtualRequest
