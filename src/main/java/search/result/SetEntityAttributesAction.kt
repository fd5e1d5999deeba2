/*
 * Calls recordRemoval with argument 2's string for one or several ids on the tracking session, and
 * optionally attaches an attribute map to each id through setIdData. During validation, argument 1
 * only has to be non-null. Its real type is decided by the when below, which accepts only Long or
 * List.
 */
package search.result

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException
import search.suggest.RequestData

// Argument 1 is either a single id (Long) or a list of ids.
public fun setEntityAttributesAction(arguments: List<Any?>): Any? {
  val candidate_0 = arguments.getOrNull(0)
  if (candidate_0 !is RequestData) {
    ExpressionTypes.throwUnexpectedArgumentType(0, candidate_0, RequestData::class)
  }
  if (!ExpressionTypes.supportedTypes.contains(Any::class)) {
    throw UnsupportedArgumentTypeException(Any::class)
  }
  val candidate_1 = arguments.getOrNull(1)
  if (candidate_1 == null) {
    ExpressionTypes.throwUnexpectedArgumentType(1, candidate_1, Any::class)
  }
  if (!ExpressionTypes.supportedTypes.contains(String::class)) {
    throw UnsupportedArgumentTypeException(String::class)
  }
  val candidate_2 = arguments.getOrNull(2)
  if (candidate_2 !is String) {
    ExpressionTypes.throwUnexpectedArgumentType(2, candidate_2, String::class)
  }
  if (!ExpressionTypes.supportedTypes.contains(Map::class)) {
    throw UnsupportedArgumentTypeException(Map::class)
  }
  val candidate_3 = arguments.getOrNull(3)
  if (candidate_3 != null && candidate_3 !is Map<*, *>) {
    ExpressionTypes.throwUnexpectedArgumentType(3, candidate_3, Map::class)
  }
  val attributes = candidate_3 as Map<String, Any?>?
  when (candidate_1) {
    is Long -> {
      val session = candidate_0 as TrackingSession
      // toInt keeps the low 32 bits, so 4294967297L becomes id 1.
      session.recordRemoval(candidate_1.toInt(), candidate_2)
      if (attributes != null) {
        session.setIdData(candidate_1.toInt(), attributes)
      }
    }
    is List<*> -> {
      if (!ExpressionTypes.supportedTypes.contains(List::class)) {
        throw UnsupportedArgumentTypeException(List::class)
      }
      for (i in candidate_1) {
        // Elements may be any Number: 3.7 becomes 3L and then id 3. A non-Number element ends the
        // loop with a cast exception after the earlier ids were already recorded.
        val id_1 = (i as Number).toLong().toInt()
        (candidate_0 as TrackingSession).recordRemoval(id_1, candidate_2)
        if (attributes != null) {
          candidate_0.setIdData(id_1, attributes)
        }
      }
    }
    else -> {
      // An Int such as 5 lands here and gives "unexpected type(Int) received for argument(1): 5 :
      // expected type one of Long, List".
      val expected = arrayOf(Long::class, List::class).toSet()
      val typeName = candidate_1::class.simpleName ?: "null"
      throw IllegalArgumentException(
        "unexpected type(" + typeName + ") received for argument(1): " + candidate_1.toString() +
          " : expected type one of " + expected.joinToString { it.simpleName.toString() }
      )
    }
  }
  return null
}
