package html

import io.noties.markwon.html.TagHandler

/**
 * The markdown renderer's HTML part: the handlers of the custom tags, which can be added until
 * the renderer is built.
 */
class HtmlTagPlugin {
    val rendererBuilder = TagRendererBuilder()

    class TagRendererBuilder {
        var isBuilt = false
        val tagHandlers = HashMap<String, TagHandler>()
    }
}
