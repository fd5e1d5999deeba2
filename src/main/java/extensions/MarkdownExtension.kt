package extensions

import io.noties.markwon.AbstractMarkwonPlugin

/**
 * The markdown extension that LazyServiceProvider adds last to the AI answer's renderer; Markwon's
 * core plugin does the rendering, so it adds no syntax of its own.
 */
class MarkdownExtension : AbstractMarkwonPlugin()
