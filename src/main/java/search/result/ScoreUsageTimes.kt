package search.result

import workflow.expectArgument as getAt

internal class ScoreUsageTimes(private val workflow: SearchEnvironment) {

    /**
     * Inputs are the usage-time collection, then the Long csMin.
     */
    suspend operator fun invoke(input: List<Any?>): Double {
        val usageTimes: Collection<Any> = input.getAt(0)
        val csMin: Long = input.getAt(1)
        return workflow.ssml_scoreUsageTimes(usageTimes, csMin)
    }
}
