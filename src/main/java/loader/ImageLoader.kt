package loader

import android.widget.TextView
import io.noties.markwon.Markwon

/**
 * The AI answers' markdown renderer (Markwon with its HTML plugin): the tags that HTML does not
 * know (such as the answers' <circle> citations) go to the handler registered for them.
 */
class ImageLoader(private val markwon: Markwon) {
    fun setMarkdown(textView: TextView, markdown: String) {
        markwon.setMarkdown(textView, markdown)
    }
}
