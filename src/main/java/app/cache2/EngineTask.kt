/*
 * Runs one engine action, chosen by kind: 0 initializes the executor's PluginHost once with the
 * application context and a TaggedHolder argument; any other kind opens a URL string through it.
 */
package app.cache2

import android.app.Application
import app.search.expression.TaggedHolder
import com.mi.appfinder.FinderApplication

class EngineTask(
    private val executor: JsEngineExecutor?,
    private val application: Application?,
    private val argument: Any?,
    private val kind: Int = 0
) : () -> Any {

    override fun invoke(): Any {
        when (kind) {
            0 // EngineInit
            -> {
                // The flag is set only after initialize returns, so later init tasks do nothing,
                // while a throwing initialize is tried again on the next task.
                if (!executor!!.initialized) {
                    val pluginHolger = application as FinderApplication
                    val context = pluginHolger.applicationContext
                    executor.engine.initialize(context, argument as TaggedHolder?)
                    executor.initialized = true
                }
                return Unit
            }
            else -> { // OpenUrl
                val pluginHost = executor!!.engine
                val activity = application!!.applicationContext
                pluginHost.openUrl(activity, argument as String?)
                return Unit
            }
        }
    }
}
