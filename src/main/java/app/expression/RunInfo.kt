/*
 * Records one run's start and end seconds, outcome and output type, plus optional extras and
 * error.
 */
package app.expression

data class RunInfo(
    val startTimeInSec: Double,
    val endTimeInSec: Double,
    val status: StepOutcome,
    val outputType: String,
    val inspection: Any? = null,
    val exception: Throwable? = null,
    val details: Map<*, *>? = null,
    val children: Map<*, *>? = null
)
