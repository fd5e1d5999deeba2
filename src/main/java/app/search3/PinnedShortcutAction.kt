package app.search3

import android.content.ComponentName

/**
 * Opens a pinned (deep) shortcut of an app through the launcher apps service.
 */
data class PinnedShortcutAction(
	val packageName: String,
	val component: ComponentName?,
	val shortcutId: String,
	val userSerial: Long,
	val enabled: Boolean,
	val idHash: String
) : SearchRequests() {

	// The importer stores a shortcut's isDynamic flag in the field read as enabled.
	val isDynamic get() = enabled
	val `package` get() = packageName

	/**
	 * The tag is the id hash, as for StandardIntent.
	 */
	override fun getTag(): String {
		return idHash
	}
}
