package graph

import app.workflow.dto.WorkflowDefinition

object Dependencies {
    /** The names a workflow needs registered before it: its imports and the actions its jobs use. */
    fun of(workflow: WorkflowDefinition): Set<String> =
        LinkedHashSet<String>().apply {
            workflow.imports?.let { addAll(it) }
            workflow.jobs.values.forEach { add(it.use) }
        }
}

/** A workflow's key in the graph is its name. */
val WorkflowDefinition.key: String get() = name
