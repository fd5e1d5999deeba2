package app.flow.internal

import app.expression.Template
import app.expression.Tracker
import app.expression.VariableScope
import app.expression.Workflow
import app.expression.WorkflowLogger
import app.expression.WorkflowRegistry

/**
 * Values built once per loop call and shared by every item run.
 */
data class LoopActionContext(
    val scope: VariableScope,
    val workflowRegistry: WorkflowRegistry,
    val requestId: String?,
    val context: Any?,
    val template: Template?,
    val workflow: Workflow,
    val mode: AdResultListener,
    val order: ShowCallbackTask,
    val collect: BeanTaskCallable,
    val logger: WorkflowLogger,
    val tracker: Tracker,
)
