package adapter

import api.result.QueryDatabase
import app.expression.WorkflowStep
import app.flow.internal.WorkflowAction
import app.legacy.SqlLegacyAction

/**
 * The engine step that runs [delegate], a delegate of the registry's [kind]: 1 analytics,
 * 2 configuration, 3 debug flags, 4 database, 5 device info, 6 network, 7 workflow cache,
 * 8 platform, 9 shortcuts, 10 navigation, 11 content (ads). Network, platform and navigation have
 * no action of their own in this engine; they get its micro-result action, which only checks its
 * arguments.
 */
fun DelegateComponent(delegate: Any, kind: Int): WorkflowStep = when (kind) {
    4 -> SqlLegacyAction(delegate as QueryDatabase)
    6, 8, 10 -> WorkflowAction(delegate, 8)
    9 -> WorkflowAction(delegate, 10)
    else -> WorkflowAction(delegate, kind)
}
