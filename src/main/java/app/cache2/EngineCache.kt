package app.cache2

import java.util.concurrent.ConcurrentHashMap

/**
 * The JS engine executors of the process, one per engine kind (EngineType.kind). It is kept apart
 * from SharedCache's untyped map so that the built SharedCache does not depend on the engine classes.
 */
object EngineCache {
    @JvmField
    val engines = ConcurrentHashMap<String, JsEngineExecutor>()

    /** Drops the executor of [engineType] and releases its engine, so the next init makes a new one. */
    @JvmStatic
    fun closeCurrentJsEngine(engineType: EngineType) {
        engines.remove(engineType.kind)?.engine?.release()
    }
}
