/*
 * Resolves names by map lookup, so an unknown name and a null value both give null.
 */
package app.expression

data class SimpleScope(val value: Map<String, Any?>) : VariableResolver {
    override fun resolve(name: String): Any? {
        return value[name]
    }
}
