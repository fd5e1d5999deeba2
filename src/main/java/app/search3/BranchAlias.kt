package app.search3

/**
 * Another name an app can be searched by, from the search bundle: the package (and activity) it
 * opens, the alias matched, the label shown instead of the app's, and its priority.
 */
data class BranchAlias(
    val packageName: String,
    val sourcePriority: Long,
    val component: String?,
    val matchAlias: String,
    val displayOverride: String?
)
