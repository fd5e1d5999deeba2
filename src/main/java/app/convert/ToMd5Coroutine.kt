/*
 * Returns the lowercase hex MD5 of the first argument's UTF-8 bytes, or null when that argument is
 * null or missing.
 */
package app.convert

import okio.ByteString.Companion.encodeUtf8
import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException

@Throws(UnsupportedArgumentTypeException::class)
fun convertToMd5(
    arguments: List<Any?>,
 ): Any? {
    val argumentTypes = arrayOf(String::class)
    for (type in argumentTypes) {
        if (!ExpressionTypes.supportedTypes.contains(type)) {
            throw UnsupportedArgumentTypeException(type)
        }
    }
    val value = arguments.getOrNull(0)
    // Null is let through and becomes a null result; only a non-null value that is not a String is
    // rejected.
    if (value != null && value !is String) {
        ExpressionTypes.throwUnexpectedArgumentType(0, value, String::class)
    }
    return (value as String?)?.let { it.encodeUtf8().md5().hex() }
}
