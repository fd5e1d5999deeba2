package app.search7

import android.text.SpannableString
import app.match.MatchItem
import app.match.MatchType

data class ToggleItem(
    val iconResId: Int,
    val title: String,
    val description: String,
    var isEnabled: Boolean,
    val toggleType: SettingType,
    val highlightedTitle: SpannableString? = null
): MatchItem {
    /**
     * The score is always 0.0, and writes are discarded.
     */
    override var matchScore: Double
        get() = 0.0
        set(value) {}

    override fun setMatchType(matchType: MatchType) {
    }

    override val matchTitle: String
        get() = title

    /**
     * Grouping and identity both use the toggle type key, so items of the same type share both.
     */
    override val groupByString: String
        get() = toggleType.key
    override val uniqueString: String
        get() = toggleType.key
}
