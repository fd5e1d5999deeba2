/*
 * An image variant naming an app by package, usedId and optional activity class.
 */
package search.result

internal data class AppIcon(
	val packageName: String,
	val usedId: Long,
	val activityClassName: String?
) : PseudoImage()
