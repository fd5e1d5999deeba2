package com.bumptech.glide

import app.history.AddHistoryCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Records a searched query in the search history, on the IO dispatcher.
 */
object QueryRecorder {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @JvmStatic
    fun record(query: String) {
        @Suppress("UNCHECKED_CAST")
        scope.launch(block = AddHistoryCoroutine(query, System.currentTimeMillis(), null) as suspend CoroutineScope.() -> Unit)
    }
}
