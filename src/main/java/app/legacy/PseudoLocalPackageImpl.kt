package app.legacy

/**
 * A representation of a local package returned via our pseudo-app query.
 */
internal data class PseudoLocalPackageImpl(
    val name: String,
    val wasRenamed: Boolean,
    val packageName: String,
    val userId: Long
)
