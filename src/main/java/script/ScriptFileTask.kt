package script

import app.cache2.JsEngineExecutor
import java.io.File

/**
 * Loads a script file into the executor's engine, on the engine thread it is posted to
 * (kind 2: the search sort script).
 */
class ScriptFileTask(val kind: Int, val executor: JsEngineExecutor, val file: File) : () -> Any {
    override fun invoke(): Any {
        executor.engine.loadFrom(file)
        return Unit
    }
}
