/*
 * A mutable shortcut row in which every property has a default, so an empty instance can be filled
 * one field at a time; userSerial and deactivatedOn start at 0.
 */
package app.search3

data class ShortcutRow(
	var id: String? = null,
	var idHash: String? = null,
	var groupId: String? = null,
	var type: String? = null,
	var userSerial: Long = 0,
	var packageName: String? = null,
	var component: String? = null,
	var isDefault: Boolean = false,
	var displayLabel: String? = null,
	var iconUri: String? = null,
	var intentUri: String? = null,
	var deactivatedOn: Long = 0,
	var searchTimes: LongArray? = null,
	var usageTimes: LongArray? = null,
	var aliases: Array<String>? = null,
	var typeData1: String? = null,
	var typeData2: String? = null,
	var typeData3: String? = null,
	var typeData4: String? = null
)
