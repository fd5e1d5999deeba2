package app.legacy

/**
 * A representation of a local shortcut returned via our pseudo-app query.
 */
internal data class PseudoLocalShortcutImpl(
    val name: String,
    val packageName: String,
    val userId: Long,
    val shortcutId: String,
    val linking: String
)
