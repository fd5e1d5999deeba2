package app.workflow

/** The stored workflows: a snapshot of them and their triggers, and deletion of one. */
interface WorkflowsRegistry {
    fun createSnapshot(): WorkflowsSnapshot

    fun deleteWorkflow(id: String)
}
