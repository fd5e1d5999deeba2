/*
 * Suspends the caller until engine.awaitIo() finishes and returns its result.
 */
package app.js.coroutine

/**
 * 在协程中执行 engine 的挂起任务
 */
class JsEngineCoroutine(
    private val engine: WorkSpecKeys
)  {

  suspend operator fun invoke():Any? = engine.awaitIo()
}
