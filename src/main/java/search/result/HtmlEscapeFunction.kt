package search.result

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException

/**
 * Escapes the five characters that matter in HTML text and quoted attributes. For example, a<b &
 * "c" becomes a&lt;b &amp; &quot;c&quot;.
 */
suspend fun HtmlEscapeFunction(items: List<Any?>): String {
    // Each argument type must be one the expression engine supports
    if (String::class !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(String::class)
    val first = items.getOrNull(0)
    if (first !is String) ExpressionTypes.throwUnexpectedArgumentType(0, first, String::class)
    val text: CharSequence = first
    val builder: Appendable = StringBuilder()
    for (ch in text) {
        if (ch == '>') builder.append("&gt;")
        else if (ch == '<') builder.append("&lt;")
        else if (ch == '&') builder.append("&amp;")
        else if (ch == '"') builder.append("&quot;")
        else if (ch == '\'') builder.append("&#39;")
        else builder.append(ch)
    }
    return builder.toString()
}
