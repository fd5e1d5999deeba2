package ae

import app.js.engine.JsEngine
import java.util.function.Consumer

/**
 * Posted to the engine's handler; kind 1 hands the silent-mode state to every listener in the
 * engine's sandbox list.
 */
class StateRunnable(val kind: Int, val target: Any?, val value: Boolean) : Runnable {

    override fun run() {
        if (kind == 1) {
            for (listener in (target as JsEngine).sandbox as Iterable<*>) {
                (listener as Consumer<Boolean>).accept(value)
            }
        }
    }
}
