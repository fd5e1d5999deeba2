package app.search5

/**
 * One built-in Settings shortcut: its name tag, label and icon, the intent it opens, and the
 * device features of which at least one must be present (none listed means no requirement).
 */
internal class StaticNavItem(
    val nameTag: String,
    val labelRes: Int,
    val iconRes: Int,
    val intentUri: String,
    val featureCheck: Array<String> = emptyArray(),
)
