/*
 * Reads a collection of usage times and a csMin value, returning the environment's usage-time
 * score.
 */
package search.result

import workflow.expectArgument

internal class ScoreUsageTimes(private val workflow: SearchEnvironment) : suspend (List<Any?>) -> Any? {

    override suspend fun invoke(input: List<Any?>): Double {
        val usageTimes: Collection<Any> = input.expectArgument(0)
        val csMin: Long = input.expectArgument(1)
        return workflow.ssml_scoreUsageTimes(usageTimes, csMin)
    }
}
