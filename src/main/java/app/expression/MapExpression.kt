package app.expression

/**
 * This expression assign a multitude of expression values inside different named keys of one
 * key. Think of it as mapping to an accessible variable.
 *
 * This expression is usually nested thus supplying a single key is not enough and the prefix
 * will be constructed by concatenating all the scopes.
 *
 * @property storage useful for preserving the states of a [MapLiteralExpression] between scope switch
 * @property key the prefix to be used for further nested newly added expressions
 *
 * @see MapLiteralExpression
 */
class MapExpression(
    val storage: EntryBuffer,
    val key: String,
    val value: Expression
) : Expression() {

    override val metadata = value.metadata

    override suspend fun evaluate(context: ExpressionContext, resolver: VariableResolver): Any? {
        return when (value) {
            is MapLiteralExpression -> {
                val entryBuffer = EntryBuffer()

                // Each child is evaluated under its own map key, with a fresh buffer shared by all
                // children, so nested entries stay separate from this level's storage.
                val alfaMap = value.value.mapValues { (k, expr) ->
                    MapExpression(entryBuffer, k, expr).evaluate(context, resolver)
                }

                // The buffer is closed before the snapshot is taken, after every child has
                // finished evaluating.
                entryBuffer.close()
                val snapshot = entryBuffer.snapshot()
                if (snapshot != null) {
                    // The snapshot is stored under this expression's key only when it is non-null.
                    storage.store(key, snapshot)
                }
                alfaMap
            }
            is ListExpression -> {
                val entryBuffer = EntryBuffer()
                // List children are keyed by their position, so the first three become "0", "1"
                // and "2".
                val betaList = value.value.mapIndexed { index, expr ->
                    MapExpression(entryBuffer, index.toString(), expr)
                        .evaluate(context, resolver)
                }

                entryBuffer.close()
                val snapshot = entryBuffer.snapshot()
                if (snapshot != null) {
                    storage.store(key, snapshot)
                }
                betaList
            }
            else -> storage.record(key) {
                value.evaluate(context, resolver)
            }
        }
    }
}
