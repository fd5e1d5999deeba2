package app.search3

import android.content.ComponentName
import android.net.Uri

data class ShortcutAction(
	val shortcutId: String,
	val groupId: String,
	val component: ComponentName?,
	val packageName: String,
	val userSerial: Long,
	val type: String,
	val label: String,
	val iconUri: Uri?,
	val searchTimes: LongArray,
	val usageTimes: LongArray,
	val openParams: SearchRequests
) {

	val target get() = openParams

	companion object {
		/** Before a contact action refresh, with usage access: the apps' usage times are scanned first. */
		internal fun prepare(repository: app.search5.ContactActionsRepository) = repository.updateAppUsage()
	}

	// The badge icon is always null but still counts in the hash and the text form.
	override fun hashCode(): Int {
		var result = shortcutId.hashCode()
		result = result * 31 + groupId.hashCode()
		result = result * 31 + (component?.hashCode() ?: 0)
		result = result * 31 + packageName.hashCode()
		result = result * 31 + userSerial.hashCode()
		result = result * 31 + type.hashCode()
		result = result * 31 + label.hashCode()
		result = result * 31 + (iconUri?.hashCode() ?: 0)
		// This multiplication stands in for one field that adds 0, the null badge icon.
		result = result * 31
		// Content hashes make rows with equal time values hash alike, even when the arrays are
		// different objects.
		result = result * 31 + searchTimes.contentHashCode()
		result = result * 31 + usageTimes.contentHashCode()
		result = result * 31 + openParams.hashCode()
		return result
	}

	/**
	 * The arrays are printed element by element.
	 */
	override fun toString(): String {
		return "ShortcutAction(shortcutId=$shortcutId, groupId=$groupId, component=$component, packageName=" +
			"$packageName, userSerial=$userSerial, type=$type, label=$label, iconUri=$iconUri, " +
			"badgeIconUri=null, searchTimes=${searchTimes.contentToString()}, usageTimes=" +
			"${usageTimes.contentToString()}, openParams=$openParams)"
	}
}
