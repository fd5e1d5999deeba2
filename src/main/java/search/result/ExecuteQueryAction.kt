/*
 * Turns a query string into an AutosuggestionItem bound to a VirtualRequestDelegate over the
 * request data, registers it with the session as response data, and returns its resultId as a
 * Long. Arguments 0 and 1 are required. Argument 2, an attribute map, may be null or left off,
 * since getOrNull yields null past the end of the list.
 */
package search.result

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException
import search.delegate.VirtualRequestDelegate
import search.suggest.RequestData

public fun executeQueryAction(arguments: List<Any?>): Any {
  val candidate_0 = arguments.getOrNull(0)
  if (candidate_0 !is RequestData) {
    ExpressionTypes.throwUnexpectedArgumentType(0, candidate_0, RequestData::class)
  }
  if (!ExpressionTypes.supportedTypes.contains(String::class)) {
    throw UnsupportedArgumentTypeException(String::class)
  }
  val candidate_1 = arguments.getOrNull(1)
  if (candidate_1 !is String) {
    ExpressionTypes.throwUnexpectedArgumentType(1, candidate_1, String::class)
  }
  if (!ExpressionTypes.supportedTypes.contains(Map::class)) {
    throw UnsupportedArgumentTypeException(Map::class)
  }
  val candidate_2 = arguments.getOrNull(2)
  if (candidate_2 != null && candidate_2 !is Map<*, *>) {
    ExpressionTypes.throwUnexpectedArgumentType(2, candidate_2, Map::class)
  }
  val attributes = candidate_2 as Map<String, Any?>?
  val entityItem = AutosuggestionItem(candidate_1, VirtualRequestDelegate(candidate_0))
  val session = candidate_0 as TrackingSession
  session.addResponseData(entityItem)
  // With a two-element argument list, attributes is null and no id data is stored for the new
  // item.
  if (attributes != null) {
    session.setIdData(entityItem.resultId, attributes)
  }
  return entityItem.resultId.toLong()
}
