/*
 * Runs the engine's step once and times it with the engine clock. On success it closes the
 * workflow context, completes the collector with a Completed RunInfo and returns the step's
 * result. On failure it throws an ExpressionException carrying Error run information.
 */
package app.expression

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel

internal class StepRunner(
    private val engine: ExpressionEngine,
    private val context: WorkflowContext,
    private val channel: Channel<Any?>,
    private val collector: CompletableDeferred<Any?>,
) {
    private val step get() = engine.executor

    suspend fun run(): Any? {
        // Nanosecond readings are divided by 1e9 to get seconds; for example, 2_500_000_000 ns
        // becomes 2.5 s.
        val startTime = engine.clock.nanoTime()
        // Only a failure of the step itself is wrapped; the channel is closed either way.
        val result =
            try {
                step.execute(context)
            } catch (e: Throwable) {
                val endTime = engine.clock.nanoTime() / 1e9
                val runInfo =
                    RunInfo(
                        startTimeInSec = startTime / 1e9,
                        endTimeInSec = endTime,
                        status = StepOutcome.Error,
                        outputType = "null",
                        exception = e,
                    )

                throw ExpressionException(e, runInfo)
            } finally {
                channel.close()
            }
        // Reached only after the step succeeds. On failure the context stays open and the
        // collector is never completed.
        context.close()
        collector.complete(
            RunInfo(
                startTimeInSec = startTime / 1e9,
                endTimeInSec = engine.clock.nanoTime() / 1e9,
                status = StepOutcome.Completed,
                outputType = result?.let { it::class.simpleName } ?: "null",
            ),
        )
        return result
    }
}
