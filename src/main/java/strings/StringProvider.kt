package strings

/**
 * The text shown for a dictionary key (a container title, for example), formatted with [params];
 * null for a key it does not know.
 */
interface StringProvider {
    fun getString(key: String, vararg params: Any): String?
}
