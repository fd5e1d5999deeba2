package app.defaults

import app.expression.DagEvents
import app.expression.ExpressionLogger
import app.expression.WorkflowContext
import app.expression.WorkflowProps
import app.expression.WorkflowRunner
import app.reader.ContentReader
import app.time.Clock
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope

/**
 * The workflow engine's default job order: a WorkflowRunner starts the jobs that need nothing,
 * then each job once all its needs have completed or been skipped, and ends with the outputs.
 */
object DefaultValues : ContentReader {
    override suspend fun asInvocation(spec: WorkflowProps, context: WorkflowContext, logger: ExpressionLogger): Any? =
        coroutineScope {
            val events = Channel<DagEvents>(Channel.UNLIMITED)
            val runner = WorkflowRunner(events, this, spec, context, logger, Clock.system())
            runner.startRootNodes()
            // A failed job makes handleEvent throw, which ends the workflow with its cause.
            for (event in events) {
                runner.handleEvent(event)
            }
            runner.runOutputs()
        }
}
