/*
 * Resolves a name in the inner scope first and falls back to the outer resolver when inner gives
 * null.
 */
package app.expression

data class NestedScope(
    val inner: SimpleScope,
    val outer: VariableResolver,
) : VariableResolver {
    override fun resolve(name: String): Any? {
        return inner.resolve(name) ?: return outer.resolve(name)
    }
}
