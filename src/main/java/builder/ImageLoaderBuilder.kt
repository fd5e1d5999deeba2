package builder

import android.content.Context
import android.text.Html
import html.HtmlTagPlugin
import loader.ImageLoader

/**
 * Builds the markdown renderer from its plugins; the HTML plugins hand in their tag handlers.
 */
class ImageLoaderBuilder(private val context: Context) {
    private val plugins = ArrayList<Any>()

    fun addPlugin(plugin: Any): ImageLoaderBuilder {
        plugins.add(plugin)
        return this
    }

    fun build(): ImageLoader {
        val tagHandlers = HashMap<String, Html.TagHandler>()
        for (plugin in plugins) {
            if (plugin is HtmlTagPlugin) {
                plugin.rendererBuilder.isBuilt = true
                tagHandlers.putAll(plugin.rendererBuilder.tagHandlers)
            }
        }
        return ImageLoader(tagHandlers)
    }
}
