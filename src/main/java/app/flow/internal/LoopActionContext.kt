/*
 * Bundles everything one loop run needs: the caller's variables and module registry, the resolved
 * workflow, the optional item context and input template, and the parsed mode, order and collect
 * settings.
 */
package app.flow.internal

import app.expression.EntryBuffer
import app.expression.ExportedFunction
import app.expression.ExpressionPrinter
import app.expression.ExpressionLogger
import app.expression.MapLiteralExpression
import app.expression.ModuleRegistry
import app.expression.VariableResolver

data class LoopActionContext(
    val scope: VariableResolver,
    val workflowRegistry: ModuleRegistry,
    val requestId: String?,
    val context: Any?,
    val template: MapLiteralExpression?,
    val workflow: ExportedFunction,
    val mode: AdResultListener,
    val order: ShowCallbackTask,
    val collect: BeanTaskCallable,
    val logger: ExpressionLogger,
    val tracker: EntryBuffer,
    val printer: ExpressionPrinter,
)
