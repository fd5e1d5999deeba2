package app.finder2

import android.text.SpannableString
import app.util7.AppUtils

object FinderText {
    /** [text] with the [query] matches highlighted, as the result lists show titles. */
    @JvmStatic
    fun highlight(text: String, query: String?): SpannableString = AppUtils.highlightKeyword(text, query)
}
