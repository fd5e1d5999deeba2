package search.result

import app.expression.ExportedFunction
import app.expression.WorkflowStep
import app.expression.WorkflowStore

/** The workflow registered under [name]; an unknown name throws (WorkflowStore.findModule). */
internal fun WorkflowStore.getWorkflow(name: String): ExportedFunction = findModule(name)

/** The registered steps, builtins and workflows alike, as removeStaleWorkflows walks them. */
internal fun WorkflowStore.listWorkflows(): List<WorkflowStep> = workflows.values.map { it.executor }

/** The name a registered workflow runs under. */
internal val ExportedFunction.name: String
    get() = getName()
