/*
 * Maps the two known table names to enum constants.
 */
package io.branch.search.internal.workflow.action

internal enum class TableType(val value: String) {
    SEARCH_ALIASES("search_aliases"),
    BRANCH_SHORTCUTS("branch_shortcuts");
    companion object {
        fun fromString(typeString: String): TableType? {
            // The match is exact and case-sensitive, and an unknown name gives null.
            return values().find { it.value == typeString }
        }

        fun fromKey(key: String): TableType? = fromString(key)
    }
}
