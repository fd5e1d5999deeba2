package app.search.cleanup

import android.content.Context
import app.search8.SearchCallback
import search.ai.AiSearchManager

/**
 * The AI engine's (re)setup for a search screen's controller: the base controller runs it without
 * a callback; the launch handler's override runs AiSearchManager.initialize with its own.
 */
object ResourceCleaner {
    @JvmStatic
    fun release(context: Context, callback: SearchCallback?) = AiSearchManager.initialize(context, callback)
}
