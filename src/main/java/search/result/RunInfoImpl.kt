/*
 * Records a workflow run's api, request id, success, round-trip time, optional exception text and
 * nested RunInfo.
 */
package search.result

data class RunInfoImpl(
  val workflow: String,
  val api: String,
  val success: Boolean,
  val roundTripTime: Long,
  val requestId: String,
  val exception: String?,
  val runInfo: app.expression.RunInfo?
) : Any()
