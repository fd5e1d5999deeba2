/*
 * Builds a map value by evaluating each entry's expression, keeping the keys and their order from
 * the literal.
 */
package app.expression

data class MapLiteralExpression(
    override val metadata: ExpressionMetadata,
    val value: LinkedHashMap<String, Expression>,
) : Expression() {

    override suspend fun evaluate(
        context: ExpressionContext,
        resolver: VariableResolver
    ): Any? {
        val map = LinkedHashMap<String, Any?>(value.size)

        // Entries are evaluated one at a time in insertion order, so any side effects happen in
        // source order.
        for (entry in value) {
            map.put(entry.key, entry.value.evaluate(context, resolver))
        }
        return map
    }

    override fun toString(): String = "MapExpression(metadata=$metadata, value=$value)"
}
