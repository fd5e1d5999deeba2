/*
 * Collects plugins in order, then build gathers the tag handlers of every HtmlTagPlugin into one
 * HTML plugin and wraps the Markwon renderer built from it in an ImageLoader.
 */
package builder

import android.content.Context
import html.HtmlTagPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.html.HtmlPlugin
import loader.ImageLoader

/**
 * Builds the markdown renderer from its plugins; the HTML plugins hand in their tag handlers.
 */
class ImageLoaderBuilder(private val context: Context) {
    private val plugins = ArrayList<Any>()

    /**
     * Returns this builder so that calls can be chained.
     */
    fun addPlugin(plugin: Any): ImageLoaderBuilder {
        plugins.add(plugin)
        return this
    }

    fun build(): ImageLoader {
        val html = HtmlPlugin.create()
        for (plugin in plugins) {
            if (plugin is HtmlTagPlugin) {
                // The plugin's renderer builder is flagged as built before its handlers are copied
                // in.
                plugin.rendererBuilder.isBuilt = true
                plugin.rendererBuilder.tagHandlers.values.forEach { html.addHandler(it) }
            }
        }
        return ImageLoader(Markwon.builder(context).usePlugin(html).build())
    }
}
