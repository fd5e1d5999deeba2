package app.expression

/**
 * One action of a workflow: runs with its context and returns its result.
 */
interface WorkflowStep {
    val name: String

    suspend fun execute(context: WorkflowContext): Any?
}
