/*
 * Checks that argument 0 is RequestData and argument 1 is a Map, after confirming Map is in
 * ExpressionTypes.supportedTypes. It then merges that map into the session's global data through
 * addGlobalData and returns null.
 */
package search.result

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException
import search.suggest.RequestData

public fun applyMapAction(arguments: List<Any?>): Any? {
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
  (candidate_0 as TrackingSession).addGlobalData(candidate_1 as Map<String, Any?>)
  return null
}
