/*
 * Holds one shortcut search result: its identity, labels, match score with matched positions,
 * search and usage scores, and an open action plus extra actions. hashCode and toString are
 * written by hand, so the array fields hash and print by content.
 */
package app.search3

data class Shortcut(
	val id: String,
	val groupId: String,
	val type: String,
	val packageName: String,
	val primaryLabel_plain: String,
	val primaryLabel_html: String,
	val matchScore: Double,
	val matchedIndices: IntArray,
	val isSubstringMatch: Boolean,
	val searchTimesScore: Double,
	val usageTimesScore: Double,
	val openAction: ShortcutAction,
	val additionalActions: Array<ShortcutAction>
) {

	/**
	 * These are camel-case views of the underscore-named label fields.
	 */
	val primaryLabelPlain get() = primaryLabel_plain
	val primaryLabelHtml get() = primaryLabel_html

	// The secondary labels are always null but still count in the hash and the text form.
	override fun hashCode(): Int {
		var result = id.hashCode()
		result = result * 31 + groupId.hashCode()
		result = result * 31 + type.hashCode()
		result = result * 31 + packageName.hashCode()
		result = result * 31 + primaryLabel_plain.hashCode()
		result = result * 31 + primaryLabel_html.hashCode()
		// Multiplying by 961, which is 31×31, folds in two fields that each hash to 0.
		result = result * 961
		result = result * 31 + matchScore.hashCode()
		result = result * 31 + matchedIndices.contentHashCode()
		// true adds 1 and false adds 0.
		result = result * 31 + (if (isSubstringMatch) 1 else 0)
		result = result * 31 + searchTimesScore.hashCode()
		result = result * 31 + usageTimesScore.hashCode()
		result = result * 31 + openAction.hashCode()
		result = result * 31 + additionalActions.contentHashCode()
		return result
	}

	override fun toString(): String {
		// contentToString prints the array elements rather than an array identity.
		return "Shortcut(id=$id, groupId=$groupId, type=$type, packageName=$packageName, primaryLabel_plain=" +
			"$primaryLabel_plain, primaryLabel_html=$primaryLabel_html, secondaryLabel_plain=null, " +
			"secondaryLabel_html=null, matchScore=$matchScore, matchedIndices=${matchedIndices.contentToString()}, " +
			"isSubstringMatch=$isSubstringMatch, searchTimesScore=$searchTimesScore, usageTimesScore=" +
			"$usageTimesScore, openAction=$openAction, additionalActions=${additionalActions.contentToString()})"
	}
}
