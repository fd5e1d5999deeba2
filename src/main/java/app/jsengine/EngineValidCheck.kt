package app.jsengine

import app.cache2.EngineCache as SharedCache
import logging.Logger
import app.perf.PerformanceTracker
import kotlinx.coroutines.delay

class EngineValidCheck(
    private val viewModel: JsEngineViewModel
) {
    suspend fun check() {
        var result = ""
        PerformanceTracker.measureAndReport("engine_valid", "", "") {
            result = JsEngineViewModel.currentEngine?.isEngineValid() ?: ""
        }
        Logger.i(viewModel.tag, "checkEngineValid: result is $result")
        if (result != "true") {
            SharedCache.closeCurrentJsEngine(viewModel.engineType)
            Logger.i(viewModel.tag, "closeEngine: close engine")
            delay(2000)
            JsEngineViewModel.initEngine(viewModel)
        }
    }
}
