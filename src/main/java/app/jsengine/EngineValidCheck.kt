/*
 * Asks the shared current engine whether it is valid and, unless the answer is exactly "true",
 * closes this type's cached engine and starts a new one.
 */
package app.jsengine

import app.cache2.EngineCache
import logging.Logger
import app.perf.PerformanceTracker
import kotlinx.coroutines.delay

class EngineValidCheck(
    private val viewModel: JsEngineViewModel
) {
    suspend fun check() {
        var result = ""
        PerformanceTracker.measureAndReport("engine_valid", "", "") {
            // A null engine leaves result empty, which also leads to the rebuild.
            result = JsEngineViewModel.currentEngine?.isEngineValid() ?: ""
        }
        Logger.i(viewModel.tag, "checkEngineValid: result is $result")
        if (result != "true") {
            EngineCache.closeCurrentJsEngine(viewModel.engineType)
            Logger.i(viewModel.tag, "closeEngine: close engine")
            // Waits two seconds after closing before starting the new engine.
            delay(2000)
            JsEngineViewModel.initEngine(viewModel)
        }
    }
}
