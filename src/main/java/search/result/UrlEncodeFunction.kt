/*
 * URL-encodes a string argument in UTF-8 form encoding, where a space becomes + and & becomes %26;
 * for example, a b&c yields a+b%26c.
 */
package search.result

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException

suspend fun UrlEncodeFunction(items: List<Any?>): String {
    // Each argument type must be one the expression engine supports
    if (String::class !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(String::class)
    val first = items.getOrNull(0)
    if (first !is String) ExpressionTypes.throwUnexpectedArgumentType(0, first, String::class)
    val text = first
    return java.net.URLEncoder.encode(text, "UTF-8")
}
