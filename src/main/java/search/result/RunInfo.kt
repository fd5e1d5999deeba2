package search.result

/**
 * One workflow call as analytics records it: the workflow's name, the calling app's key, whether
 * it succeeded, its round trip in milliseconds, the request id, the failure's message and the
 * call's evaluation spans.
 */
data class RunInfo(
    val workflow: String,
    val api: String,
    val success: Boolean,
    val roundTripTime: Long,
    val requestId: String,
    val exception: String?,
    val runInfo: app.expression.RunInfo?
)
