package search.result

import workflow.expectArgument as getAt

internal class ScoreUsageTimes(private val workflow: SearchEnvironment) : suspend (List<Any?>) -> Any? {

    /**
     * Inputs are the usage-time collection, then the Long csMin.
     */
    override suspend fun invoke(input: List<Any?>): Double {
        val usageTimes: Collection<Any> = input.getAt(0)
        val csMin: Long = input.getAt(1)
        return workflow.ssml_scoreUsageTimes(usageTimes, csMin)
    }
}
