package search.result

import app.expression.getAt
import io.branch.search.internal.workflow.a

internal class ScoreUsageTimes(private val workflow: a) {

    /**
     * Inputs are the usage-time collection, then the Long csMin.
     */
    suspend operator fun invoke(input: List<Any?>): Double {
        val usageTimes: Collection<Any> = input.getAt(0)
        val csMin: Long = input.getAt(1)
        return workflow.ssml_scoreUsageTimes(usageTimes, csMin)
    }
}
