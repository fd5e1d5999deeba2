package app.flow.internal

import app.expression.IdentifierExpression
import app.expression.ExpressionMetadata
import app.expression.NestedScope
import app.expression.SimpleScope
import app.expression.WorkflowContext
import app.expression.WorkflowScope

/**
 * Runs the workflow named by [q]'s "workflow" input and awaits its result. The subflow gets [q]'s
 * own inputs, less the names in [hide], with [inputs] laid over them; the values are handed over
 * as they are, through a scope the subflow's inputs are read from.
 */
internal suspend fun subflow(q: WorkflowContext, inputs: Map<*, *>, hide: List<String>): Any? {
    val workflow = q.callFunction("workflow") as String
    val values = LinkedHashMap<String, Any?>()
    q.evaluateInputs().forEach { (key, value) -> if (key !in hide) values[key] = value }
    inputs.forEach { (key, value) -> values[key.toString()] = value }
    val context = WorkflowScope(
        NestedScope(SimpleScope(values), q.variables),
        values.keys.associateWith { IdentifierExpression(ExpressionMetadata(null, null), it) },
        q.scriptName,
        q.modules,
        q.logger,
        q.functions,
        q.printer,
    )
    return q.modules.findModule(workflow).execute(context).sink.await()
}
