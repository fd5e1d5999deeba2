package app.workflow.ref

/**
 * One workflow or action name in the dependency graph, with the names it needs built first.
 */
class WorkflowRef(val name: String) {
    val dependencies = LinkedHashSet<WorkflowRef>()
}
