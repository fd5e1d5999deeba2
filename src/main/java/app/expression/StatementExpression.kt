/*
 * Runs a block of assignments and expression statements in order, then evaluates a final
 * expression. Assigned values build up in a local map, and each step gets a fresh copy of that map
 * nested over the outer scope.
 */
package app.expression

data class StatementExpression(
    val subStatements: java.util.ArrayList<Substatement>,
    val finalExpression: Expression,
) : Expression() {
    override val metadata = ExpressionMetadata(null, null)
    override suspend fun evaluate(context: ExpressionContext, scope: VariableResolver): Any? {
        // With no statements, the final expression reads the outer scope directly.
        if (subStatements.isEmpty()) {
            return finalExpression.evaluate(context, scope)
        }
        val scopeMap = mutableMapOf<String, Any?>()
        subStatements.forEach { statement ->
            when (statement) {
                is Assignment -> {
                    // The value is computed before it is stored, so a name reassigned from itself
                    // sees its previous value.
                    scopeMap[statement.identifier] =
                        statement.expression.evaluate(context, createScope(scopeMap, scope))
                }

                is ExpressionStatement -> {
                    statement.expression.evaluate(context, createScope(scopeMap, scope))
                }
            }
        }
        return finalExpression.evaluate(context, createScope(scopeMap, scope))
    }

    companion object {
        // Snapshot of the current assignments layered over the parent scope
        @JvmStatic
        fun createScope(scopeMap: Map<String, Any?>, parent: VariableResolver): NestedScope {
            return NestedScope(SimpleScope(HashMap(scopeMap)), parent)
        }
    }
}
