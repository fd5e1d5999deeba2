package app.expression

import io.branch.search.internal.workflow.WorkflowLoggerConfig
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import step.StepContext

internal class WorkflowStep2(
    val spec: WorkflowProps,
    val executor: WorkflowLoggerConfig,
    val context: StepContext
) :
    ExportedFunction {

    /**
     * The same mutable set is returned, so callers can add dependencies to it.
     */
    private val dependencies by lazy { mutableSetOf<String>() }

    override fun getDependencies() = dependencies
    override fun getName() = spec.name

    override suspend fun execute(context: WorkflowContext): FlowRunner {
        // Rendezvous channel: each send suspends until the caller receives, so a caller that stops
        // reading leaves the run suspended.
        val channel = Channel<Any?>()
        val job = Job()

        // The run is bound to its own job, so it is not awaited by this scope.
        val invocation = coroutineScope {
            launch(job) {
                // Qualified to pick the class property, since the parameter also named context
                // shadows it.
                this@WorkflowStep2.context.asInvocation(
                    spec, context
                ) { resolver: VariableResolver, node: DagNode ->

                    channel.send(node.runNode(resolver))
                }
            }
        }
        // Cancelling the returned job cancels the run.
        return FlowRunner(channel, invocation, job)
    }
}
