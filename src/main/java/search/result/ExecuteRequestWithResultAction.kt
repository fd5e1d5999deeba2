/*
 * Builds a SearchResultItem from a request map and the request data, wraps it in a ResultPayload
 * and registers it with the session. It then runs FunctionRegistry.applyFilters for the new item's
 * id with the same map and two optional string lists. In one call it joins the response
 * registration of executeQueryAction with the filtering of executeRequestAction.
 */
package search.result

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException
import search.suggest.RequestData

public fun executeRequestWithResultAction(arguments: List<Any?>): Any {
  val candidate_0 = arguments.getOrNull(0)
  if (candidate_0 !is RequestData) {
    ExpressionTypes.throwUnexpectedArgumentType(0, candidate_0, RequestData::class)
  }
  if (!ExpressionTypes.supportedTypes.contains(Map::class)) {
    throw UnsupportedArgumentTypeException(Map::class)
  }
  val candidate_1 = arguments.getOrNull(1)
  if (candidate_1 !is Map<*, *>) {
    ExpressionTypes.throwUnexpectedArgumentType(1, candidate_1, Map::class)
  }
  if (!ExpressionTypes.supportedTypes.contains(List::class)) {
    throw UnsupportedArgumentTypeException(List::class)
  }
  val candidate_2 = arguments.getOrNull(2)
  if (candidate_2 != null && candidate_2 !is List<*>) {
    ExpressionTypes.throwUnexpectedArgumentType(2, candidate_2, List::class)
  }
  if (!ExpressionTypes.supportedTypes.contains(List::class)) {
    throw UnsupportedArgumentTypeException(List::class)
  }
  val candidate_3 = arguments.getOrNull(3)
  if (candidate_3 != null && candidate_3 !is List<*>) {
    ExpressionTypes.throwUnexpectedArgumentType(3, candidate_3, List::class)
  }
  // The same map feeds both the new item's DataHolder and applyFilters.
  val requestMap = candidate_1 as Map<String, Any?>
  val entityData = SearchResultItem(DataHolder(requestMap), candidate_0)
  val dataResponseData = ResultPayload(entityData)
  (candidate_0 as TrackingSession).addResponseData(dataResponseData)
  // applyFilters receives this id as a Long, but the function returns resultId without that
  // conversion.
  val resultId = entityData.resultId
  FunctionRegistry
      .applyFilters(candidate_0, resultId.toLong(), requestMap, candidate_2 as List<String>?, candidate_3 as List<String>?)
  return resultId
}
