package plugin

import android.content.Context
import app.config.DelegatingAdapter
import io.noties.markwon.AbstractMarkwonPlugin

/**
 * A markdown plugin handed to app.tabs.PreferenceHolder's builder; the builder's Markwon core
 * plugin does the rendering. The Glide adapter is kept for image loading, which Markwon core lacks.
 */
class ComponentModule @JvmOverloads constructor(val imageAdapter: DelegatingAdapter? = null) : AbstractMarkwonPlugin() {
    companion object {
        @JvmStatic
        fun create(context: Context) = ComponentModule()
    }
}
