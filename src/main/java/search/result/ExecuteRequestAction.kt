/*
 * Validates a request, a Long result id, a request map and two optional string lists, then hands
 * them unchanged to FunctionRegistry.applyFilters. Each argument's type is checked against
 * ExpressionTypes.supportedTypes before that argument is read. So an unsupported type fails with
 * UnsupportedArgumentTypeException even when the argument itself is valid.
 */
package search.result

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException
import search.suggest.RequestData

public fun executeRequestAction(arguments: List<Any?>): Any? {
  val candidate_0 = arguments.getOrNull(0)
  if (candidate_0 !is RequestData) {
    ExpressionTypes.throwUnexpectedArgumentType(0, candidate_0, RequestData::class)
  }
  if (!ExpressionTypes.supportedTypes.contains(Long::class)) {
    throw UnsupportedArgumentTypeException(Long::class)
  }
  val candidate_1 = arguments.getOrNull(1)
  // Only a Long passes here, so an Int id such as 5 is rejected; the Long that executeQueryAction
  // returns has the accepted form.
  if (candidate_1 !is Long) {
    ExpressionTypes.throwUnexpectedArgumentType(1, candidate_1, Long::class)
  }
  if (!ExpressionTypes.supportedTypes.contains(Map::class)) {
    throw UnsupportedArgumentTypeException(Map::class)
  }
  val candidate_2 = arguments.getOrNull(2)
  if (candidate_2 !is Map<*, *>) {
    ExpressionTypes.throwUnexpectedArgumentType(2, candidate_2, Map::class)
  }
  if (!ExpressionTypes.supportedTypes.contains(List::class)) {
    throw UnsupportedArgumentTypeException(List::class)
  }
  // Arguments 3 and 4 may be null or left off the end of the argument list.
  val candidate_3 = arguments.getOrNull(3)
  if (candidate_3 != null && candidate_3 !is List<*>) {
    ExpressionTypes.throwUnexpectedArgumentType(3, candidate_3, List::class)
  }
  if (!ExpressionTypes.supportedTypes.contains(List::class)) {
    throw UnsupportedArgumentTypeException(List::class)
  }
  val candidate_4 = arguments.getOrNull(4)
  if (candidate_4 != null && candidate_4 !is List<*>) {
    ExpressionTypes.throwUnexpectedArgumentType(4, candidate_4, List::class)
  }
  // The lists reach applyFilters in argument order, 3 then 4, as executeRequestWithResultAction
  // passes its lists 2 then 3. Always returns null.
  FunctionRegistry.applyFilters(
      candidate_0,
      candidate_1,
      candidate_2 as Map<String, Any?>,
      candidate_3 as List<String>?,
      candidate_4 as List<String>?
  )
  return null
}
