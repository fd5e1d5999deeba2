package app.expression

/**
 * The variables an expression can name; null for a name that is not bound.
 */
interface VariableResolver {
    fun resolve(name: String): Any?
}
