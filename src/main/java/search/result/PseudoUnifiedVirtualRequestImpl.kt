/*
 * Carries a request's id and type with its optional raw and normalized query, as UnifiedEntities.
 */
package search.result

import search.suggest.UnifiedEntities

data class PseudoUnifiedVirtualRequestImpl(
  val requestId: String,
  val requestType: String,
  val query: String?,
  val normalizedQuery: String?
) : UnifiedEntities
