package app.search3

/**
 * Data for importing a shortcut.
 */
data class ShortcutImportData(
	val entityId: String,
	val packageName: String,
	val displayLabel: String,
	val description: String?,
	val score: Double,
	val iconUri: String,
	val linkingJson: String
)
