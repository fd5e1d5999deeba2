/*
 * Holds two shared lambda predicates: blank contact email, and key-equals-value entries.
 */
package app.search5

internal object Predicates {

    val emptyCheck: (JoinedContact) -> Boolean = { it.email.isNullOrEmpty() }

    val entryEquals: (Map.Entry<*, *>) -> Boolean = { (k, v) -> k == v }
}
