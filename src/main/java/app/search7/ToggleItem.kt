package app.search7

import android.text.SpannableString
import matching.MatchItem
import matching.MatchType

data class ToggleItem(
    val iconResId: Int,
    val title: String,
    val description: String,
    var isEnabled: Boolean,
    val toggleType: SettingType,
    val highlightedTitle: SpannableString? = null
): MatchItem {
    /** The names the quick-settings status code reads the same fields by. */
    val id: Int get() = iconResId
    val type: SettingType get() = toggleType
    val summary: String get() = description
    val payload: SpannableString? get() = highlightedTitle
    /** The setting's key, which identifies the toggle (as getUniqueString does). */
    val key: String get() = toggleType.key

    /**
     * The score is always 0.0, and writes are discarded.
     */
    override fun getMatchScore(): Double = 0.0

    override fun setMatchScore(score: Double) {}

    override fun setMatchType(matchType: MatchType) {
    }

    override fun getMatchTitle(): String = title

    /**
     * Grouping and identity both use the toggle type key, so items of the same type share both.
     */
    override fun getGroupByString(): String = toggleType.key

    override fun getUniqueString(): String = toggleType.key
}
