package component

import api.result.LoggingHost
import app.expression.WorkflowStep
import app.flow.internal.WorkflowAction

/** The engine step that builds result entities and validates their links. */
fun LinkComponent(delegate: LoggingHost): WorkflowStep = WorkflowAction(delegate, 6)
