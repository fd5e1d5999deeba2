package app.tabs

import android.content.Context
import android.widget.TextView
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonPlugin
import render.TextRenderer

/** Holds one of several builder, editor and callback states, selected by [kind]. */
class PreferenceHolder {
    /**
     * Set by the constructor and never changed. Only the methods written for a kind are valid for
     * it, and the other fields change meaning with it.
     */
    @JvmField
    var kind: Int

    @JvmField
    val target: Any?

    @JvmField
    var state: Any? = null

    /**
     * Meaning depends on kind: edit finished (1), change seen (4), build in progress (5), value
     * cached (9), instant apps (8), append (10, 12), large (11), not modified (2).
     */
    @JvmField
    var flag: Boolean = false

    @JvmField
    var owner: Any? = null

    constructor(context: Context) {
        kind = 10
        // Plugins are collected by usePlugin, and the SPANNABLE buffer type and flag are passed to
        // the renderer.
        state = ArrayList<MarkwonPlugin>(3)
        owner = TextView.BufferType.SPANNABLE
        flag = true
        target = context
    }

    fun usePlugin(plugin: MarkwonPlugin) {
        (state as ArrayList<MarkwonPlugin>).add(plugin)
    }

    fun addPlugin(plugin: MarkwonPlugin) = usePlugin(plugin)

    fun add(plugin: MarkwonPlugin) = usePlugin(plugin)

    /** Hands the collected plugins to Markwon's own builder (the copy of it is in PreferenceHolderLib.kt). */
    fun build(): TextRenderer {
        val plugins = state as ArrayList<MarkwonPlugin>
        return TextRenderer(Markwon.builder(target as Context).usePlugins(plugins)
            .bufferType(owner as TextView.BufferType).fallbackToRawInputWhenEmpty(flag).build())
    }
}
