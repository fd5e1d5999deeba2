/*
 * Encodes a string argument as a JSON string literal with kotlinx.serialization, adding quotes and
 * escapes, so he said "hi" becomes "he said \"hi\"". The type check rejects non-string arguments.
 */
package search.result

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

suspend fun SerializeFunction(items: List<Any?>): Any {
    // Each argument type must be one the expression engine supports
    if (String::class !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(String::class)
    val first = items.getOrNull(0)
    if (first !is String) ExpressionTypes.throwUnexpectedArgumentType(0, first, String::class)
    val text = first
    return Json.encodeToString(text)
}
