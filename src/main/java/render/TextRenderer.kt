package render

import android.widget.TextView
import io.noties.markwon.Markwon

/** The app's markdown renderer: the Markwon that app.tabs.PreferenceHolder builds, drawn into a TextView. */
class TextRenderer(val markwon: Markwon) {
    fun render(view: TextView, markdown: String) {
        markwon.setMarkdown(view, markdown)
    }

    /** The rendered spans of [markdown], for a view that shows them itself. */
    fun render(markdown: String): CharSequence = markwon.toMarkdown(markdown)
}
