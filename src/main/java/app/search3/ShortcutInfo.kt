/*
 * A SearchRequests target naming an app shortcut by package, activity, id and user, tagged by
 * idHash.
 */
package app.search3

import android.content.ComponentName

data class ShortcutInfo(
	val packageName: String,
	val activity: ComponentName?,
	val shortcutId: String?,
	val userSerial: Long,
	val isDynamic: Boolean,
	val idHash: String
) : SearchRequests() {

	override fun getTag(): String {
		return idHash
	}

}
