/*
 * Exported function that runs a single workflow step. execute creates a channel and a deferred,
 * runs a StepRunner over them, and returns a FlowRunner built from the channel, the runner's job
 * and the deferred. The deferred receives the RunInfo once the step succeeds.
 */
package app.expression

import app.time.Clock
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope

public class ExpressionEngine : ExportedFunction {
    public val clock: Clock = Clock.system()
    /**
     * Always empty, so getKeys reports no keys.
     */
    public val dependencies: Set<String> = emptySet()
    public val executor: WorkflowStep

    public constructor(executor: WorkflowStep) {
        this.executor = executor
    }

    override fun getKeys(): Set<String> = dependencies

    override suspend fun execute(context: WorkflowContext): FlowRunner {
        val channel = Channel<Any?>()

        val collector = CompletableDeferred<Any?>()

        // coroutineScope suspends until the async child finishes. The runner has therefore already
        // closed the channel by the time FlowRunner is built, and a step failure is rethrown from
        // execute itself.
        val task =
            coroutineScope {
                async {
                    StepRunner(
                        engine = this@ExpressionEngine,
                        context = context,
                        channel = channel,
                        collector = collector,
                    ).run()
                }
            }

        return FlowRunner(
            channel = channel,
            statusJob = task,
            results = collector,
        )
    }

    /**
     * The name is taken from the wrapped step.
     */
    override fun getName(): String = executor.name
}
