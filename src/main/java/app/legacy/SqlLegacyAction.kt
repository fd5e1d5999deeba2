/*
 * Runs a database query as a workflow step. It reads its arguments from the context by name, runs
 * doQuery inside runCatching and times the call. An analytics record is sent to the database
 * whether the query succeeded or failed, and a failed query returns null instead of throwing.
 */
package app.legacy

import api.result.QueryDatabase
import app.expression.WorkflowContext
import app.expression.WorkflowStep
import app.image.ImageUtils
import app.workflow.WorkflowController

class SqlLegacyAction(val database: QueryDatabase) : WorkflowStep, app.expression.BuiltinComponent {
  override val name: String
    get() = "SqlLegacyAction"

  override suspend fun execute(context: WorkflowContext): Any? {
    val queryType: String = requireNotNull(context.callFunction("queryType") as? String) { "Required argument '${"queryType"}' returned null" }
    val bindMap: Any? = context.callFunction("bindMap")
    // A missing or non-map bindMap becomes an empty map.
    val _bindMap: Map<String, Any?> = bindMap as? Map<String, Any?> ?: mapOf()
    val repeatBinds: Boolean = context.callFunction("repeatBinds") as? Boolean ?: false
    // The payload is demanded only when repeatBinds is true; otherwise null is passed.
    val repeateBindingPayload: List<Map<String, Any?>>? = if (repeatBinds) {
          requireNotNull(context.callFunction("repeatedBindingPayload") as? List<Map<String, Any?>>) { "Required argument 'repeatedBindingPayload' returned null" }
      } else null
    val controller: WorkflowController? = context.callFunction("signal") as? WorkflowController
    val readOnly: Boolean = context.callFunction("readOnly") as? Boolean ?: false
    val _queryTimeout: Long? = context.callFunction("queryTimeout") as? Long
    
    val startTime: Long = System.currentTimeMillis()
    val result = runCatching {
      database.doQuery(queryType, _bindMap, repeateBindingPayload, controller, readOnly, _queryTimeout)
    }
    val (success: Boolean, reason: String?) = ImageUtils.toFailureResult(result)
    // The end time is taken after the failure conversion, so the measured span covers it too.
    val endTime: Long = System.currentTimeMillis()
    val requestId: String = context.callFunction("requestId") as? String ?: "unspecified"
    // The analytics api label falls back to queryType.
    val api: String = context.callFunction("api") as? String ?: queryType

    val analytics: ApiCallAnalytics = ApiCallAnalytics(startTime, endTime, success, requestId, api, reason)

    return (result).also { database.recordAnalytics(analytics) }.getOrNull()
  }
}
