/*
 * Wraps a query, its normalized form and a data map as a request whose params merge all three.
 */
package search.result

class PseudoRequest(val query: String?, val normalizedQuery: String?, val data: Map<*, *>) {
    /**
     * Built once at construction; user_query and user_query_norm are put after data, so they
     * overwrite data keys of the same name, and each is left out when null.
     */
    val params = buildMap<Any?, Any?> {
        putAll(data)
        query?.let { put("user_query", it) }
        normalizedQuery?.let { put("user_query_norm", it) }
    }

    /** params as the workflow inputs, keyed by name. */
    @Suppress("UNCHECKED_CAST")
    val inputs: Map<String, Any?>
        get() = params as Map<String, Any?>

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is PseudoRequest) {
            return false
        }
        // Equality and hash use only the constructor values, since params is derived from them.
        if (data != other.data) return false
        if (query != other.query) return false
        if (normalizedQuery != other.normalizedQuery) return false
        return true
    }

    override fun hashCode(): Int {
        var _hashCode = data.hashCode()
        _hashCode = 31 * _hashCode + (query?.hashCode() ?: 0)
        _hashCode = 31 * _hashCode + (normalizedQuery?.hashCode() ?: 0)
        return _hashCode
    }

    override fun toString(): String {
        return "PseudoRequestImpl(data=$data, query=$query, normalizedQuery=$normalizedQuery)"
    }
}
