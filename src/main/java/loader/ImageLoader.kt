package loader

import android.text.Html
import android.text.Spanned
import android.widget.TextView
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer
import org.xml.sax.XMLReader

/**
 * The AI answers' markdown renderer: commonmark turns the markdown into HTML, which is shown as
 * spans; the tags that HTML does not know (such as the answers' <circle> citations) go to the
 * handler registered for them.
 */
class ImageLoader(private val tagHandlers: Map<String, Html.TagHandler>) {
    private val parser = Parser.builder().build()
    private val renderer = HtmlRenderer.builder().build()

    fun render(markdown: String): Spanned {
        val html = renderer.render(parser.parse(markdown))
        return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT, null, TagDispatcher(tagHandlers))
    }

    fun setMarkdown(textView: TextView, markdown: String) {
        textView.text = render(markdown)
    }

    private class TagDispatcher(private val handlers: Map<String, Html.TagHandler>) : Html.TagHandler {
        override fun handleTag(opening: Boolean, tag: String, output: android.text.Editable, xmlReader: XMLReader) {
            handlers[tag.lowercase()]?.handleTag(opening, tag, output, xmlReader)
        }
    }
}
