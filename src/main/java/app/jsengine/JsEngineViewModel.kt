/*
 * Holds the JS engine state shared by the initializer and the validity check: the chosen type, the
 * ready flag, the device ABI and the request APIs to fire. Its companion keeps the engine in use
 * and builds or reuses an executor per engine type through EngineCache. The executor is then
 * started with a ready callback. Callers must set engineType before calling initEngine.
 */
package app.jsengine

import android.content.Context
import android.os.Build
import androidx.lifecycle.ViewModel
import app.cache2.EngineTask
import app.cache2.EngineType
import app.cache2.JsEngineExecutor
import app.cache2.EngineCache
import app.coroutines.CoroutineLauncher
import app.finder.startup.AppContext
import app.hermes.JsEngineHolder
import app.host.PluginHost
import app.js.engine.JsEngine
import app.json.PreferencesHolder
import logging.Logger
import app.perf.PerformanceTracker
import app.score.BaseRequestApi
import app.search.expression.TaggedHolder
import hotsearch.HotScoreRequestApi
import com.mi.appfinder.ui.globalsearch.searchPage.sort.score.intent.CategoryIntentScoreRequestApi
import com.mi.appfinder.ui.globalsearch.searchPage.sort.score.intent.IntentScoreRequestApi

class JsEngineViewModel : ViewModel() {
    companion object {
        /**
         * Shared across instances; EngineValidCheck queries it, and initEngine replaces it on each
         * call.
         */
        var currentEngine: JsEngineExecutor? = null

        fun initEngine(viewModel: JsEngineViewModel) {
            val engines = EngineCache.engines
            val type = viewModel.engineType
            val app = viewModel.app

            // Opens the preferences only when none are set, so an existing instance is kept.
            if (PreferencesHolder.sharedPreferences == null) {
                PreferencesHolder.sharedPreferences = app.getSharedPreferences("js_engine_sp", Context.MODE_PRIVATE)
            }

            // Executors are cached by type kind, so repeated calls and rebuilds reuse one per type
            // unless the cache entry has been removed.
            val existing = engines[type.kind]
            val executor: JsEngineExecutor = existing ?: run {
                val engine: PluginHost = when (type) {
                    EngineType.HERMES -> JsEngineHolder()
                    EngineType.JETPACK -> JsEngine().apply { receiver = CoroutineLauncher.create() }
                }

                val newExecutor = JsEngineExecutor(engine, type)
                // If another executor was stored under the key first, putIfAbsent returns it and
                // that one is used; otherwise the new one is kept.
                engines.putIfAbsent(type.kind, newExecutor) ?: newExecutor
            }

            // The startup task runs on the executor's own thread, carrying the ready callback.
            executor.runOnEngineThread(EngineTask(executor, app, viewModel.readyCallback))
            currentEngine = executor

            PerformanceTracker.measureAndReport("js_load", "", "") {
                viewModel.engineReady = true
            }
            viewModel.engineReady = true
            Logger.i(viewModel.tag, "initEngine: engine init success")
        }
    }

    val tag = "JSEnginVM"
    val app = AppContext.application
    val requestApis = arrayListOf<BaseRequestApi>(HotScoreRequestApi, IntentScoreRequestApi, CategoryIntentScoreRequestApi)
    var engineReady = false
    /**
     * Only the first, preferred ABI counts; for example, ["arm64-v8a", "armeabi-v7a"] gives true,
     * while a 32-bit-only list gives false and selects the v7a URL.
     */
    val isArm64 = Build.SUPPORTED_ABIS.firstOrNull() == "arm64-v8a"
    /**
     * JETPACK is the default until the initializer reads the stored config.
     */
    var engineType = EngineType.JETPACK

    private val readyCallback: TaggedHolder = TaggedHolder(this, 14)
}
