/*
 * Evaluates an indexing expression: a List takes a Long index, where a negative one counts from
 * the end (-1 on three items reads index 2), and a Map is looked up with the right value as key;
 * any other pairing raises EvaluationException.
 */
package app.expression

import app.error.EvaluationException

data class ArrayAccessExpression(
    override val metadata: ExpressionMetadata,
    val left: Expression,
    val right: Expression
) : Expression() {
    override val location: ExpressionMetadata
        get() = metadata

    override suspend fun evaluate(context: ExpressionContext, resolver: VariableResolver): Any? {
        // A null container returns null before the index side is evaluated at all.
        val l = left.evaluate(context, resolver) ?: return null
        val r = right.evaluate(context, resolver)
        if (l is List<*> && r is Long) {
            if (r >= 0) {
                return l[r.toInt()]
            }
            // negative index
            return l[l.size + r.toInt()]
        }
        if (l is Map<*, *>) {
            return l[r]
        }
        throw EvaluationException(
            "${l}[${r}] is undefined ${context.expressionPrinter.printExpression(this)}"
        )
    }
}
