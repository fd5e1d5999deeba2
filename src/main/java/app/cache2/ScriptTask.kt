/*
 * Formats the script with a copy of the arguments on the engine thread. It stores the result in
 * the shared Ref that execute logs and returns, then completes the future that execute waits on.
 */
package app.cache2

import java.util.Arrays
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.Ref

class ScriptTask(
    private val result: Ref.ObjectRef<Any?>,
    private val executor: JsEngineExecutor?,
    private val script: String,
    private val args: Array<out Any?>,
    private val future: CompletableFuture<String>
) : () -> Any {

    override fun invoke(): Any {
        val ref = executor!!.engine
        val args = this.args
        val array: Array<Any?> = Arrays.copyOf(args, args.size)
        result.element = ref.format(script, *array)
        // A non-String result makes this cast throw; the engine-thread wrapper then completes the
        // future exceptionally.
        future.complete(result.element as String?)
        return Unit
    }
}
