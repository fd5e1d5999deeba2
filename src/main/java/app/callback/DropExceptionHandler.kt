package app.callback

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * A coroutine exception handler that drops what it is handed.
 */
object DropExceptionHandler {
    @JvmField
    val instance = CoroutineExceptionHandler { _, _ -> }
}
