package app.expression

/**
 * A workflow as its callers run it: started with a context, it hands back its running flow.
 */
interface ExportedFunction {
    fun getName(): String

    /** The names of the workflows it depends on. */
    fun getKeys(): Set<String>

    suspend fun execute(context: WorkflowContext): FlowRunner
}
