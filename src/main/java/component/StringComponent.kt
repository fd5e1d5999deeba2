package component

import app.expression.WorkflowStep
import app.legacy.SqlLegacyExplicitAction
import io.branch.search.internal.workflow.action.QueryAction

/** The engine step that runs a workflow's explicit SQL queries. */
fun StringComponent(delegate: QueryAction): WorkflowStep = SqlLegacyExplicitAction(delegate)
