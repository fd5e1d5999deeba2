/*
 * Builds the log message for a synchronous JS function call lazily, as a no-argument function, so
 * the string is assembled only when invoked. The two constructors differ only in parameter order,
 * and that order decides which message layout invoke produces.
 */
package runtime.jsbridge

import kotlin.jvm.internal.Ref

class JsCallLogger : () -> Any {
    // 0: message with args last, otherwise message with args first and "ms" suffix
    val kind: Int
    val jsFunctionName: String
    val jsFunctionResult: Ref.ObjectRef<Any?>
    val timeCosts: Long
    val jsFunctionArgs: Array<out Any?>

    constructor(jsFunctionName: String, jsFunctionResult: Ref.ObjectRef<Any?>, timeCosts: Long, jsFunctionArgs: Array<out Any?>) {
        // The (name, result, time, args) parameter order selects layout 0.
        this.kind = 0
        this.jsFunctionName = jsFunctionName
        this.jsFunctionResult = jsFunctionResult
        this.timeCosts = timeCosts
        this.jsFunctionArgs = jsFunctionArgs
    }

    /**
     * The (name, args, result, time) parameter order selects the layout with args first and an ms
     * suffix.
     */
    constructor(jsFunctionName: String, jsFunctionArgs: Array<out Any?>, jsFunctionResult: Ref.ObjectRef<Any?>, timeCosts: Long) {
        this.kind = 1
        this.jsFunctionName = jsFunctionName
        this.jsFunctionArgs = jsFunctionArgs
        this.jsFunctionResult = jsFunctionResult
        this.timeCosts = timeCosts
    }

    override fun invoke(): Any {
        return when (kind) {
            // The result holder is read at invoke time, so the message shows whatever the Ref
            // holds then, not at construction.
            0 -> "runJsFunctionSync function: " + this.jsFunctionName + ", result: " + this.jsFunctionResult.element + ", time: " + this.timeCosts + ", args: " + this.jsFunctionArgs.joinToString(", ") { it.toString() }
            else -> "runJsFunctionSync: function: " + this.jsFunctionName + ", args: " + this.jsFunctionArgs.joinToString(", ") { it.toString() } + ", result: " + this.jsFunctionResult.element + ", time: " + this.timeCosts + " ms"
        }
    }
}
