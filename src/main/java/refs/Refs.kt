package refs

import app.expression.Expression
import app.search.expression.TaggedHolder
import app.util4.parseExpression

/**
 * References in a workflow definition's string values: a value written as `${{ expression }}` is
 * that expression, evaluated when the job runs; any other string stays plain text.
 */
object Refs {
    private const val OPEN = "\${{"
    private const val CLOSE = "}}"

    /** The expression a `${{ }}` string refers to, or null for plain text. */
    fun resolve(value: String, names: TaggedHolder): Expression? {
        val text = value.trim()
        if (!text.startsWith(OPEN) || !text.endsWith(CLOSE) || text.length < OPEN.length + CLOSE.length) {
            return null
        }
        return text.substring(OPEN.length, text.length - CLOSE.length).parseExpression(names)
    }
}
