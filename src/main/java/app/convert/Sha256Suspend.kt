/*
 * Hashes the first list element, taken as UTF-8 text, with SHA-256 and returns the hex digest,
 * once String is confirmed as a supported expression type.
 */
package app.convert

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException
import okio.ByteString.Companion.encodeUtf8

internal fun sha256Suspend(input: List<Any?>): Any? {
    // Each declared argument type has to be a supported expression type
    for (type in arrayOf(String::class)) {
        if (!ExpressionTypes.supportedTypes.contains(type)) {
            throw UnsupportedArgumentTypeException(type)
        }
    }

    val first = input.getOrNull(0)
    // A non-String first element is rejected, while a missing or null one falls through to return
    // null.
    if (first != null && first !is String) {
        ExpressionTypes.throwUnexpectedArgumentType(0, first, String::class)
    }

    (first as String?)?.let { name ->
        return name.encodeUtf8().sha256().hex()
    }

    return null
}
