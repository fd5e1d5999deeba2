package search.result

import app.expression.getAt
import io.branch.search.internal.workflow.a

internal class ScoreMatch(private val workflow: a) {

    /**
     * Expects needle, position array and an Int at inputs 0 to 2.
     */
    suspend operator fun invoke(input: List<Any?>): Double {
        val needle: String = input.getAt(0)
        val positions: IntArray = input.getAt(1)
        val indices: Int = input.getAt(2)
        return workflow.ssml_scoreMatch(needle, positions, indices)
    }
}
