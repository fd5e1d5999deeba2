/*
 * Reads a needle, a positions array and an integer named indices from the arguments, and returns
 * the environment's match score as a Double.
 */
package search.result

import workflow.expectArgument

internal class ScoreMatch(private val workflow: SearchEnvironment) : suspend (List<Any?>) -> Any? {

    override suspend fun invoke(input: List<Any?>): Double {
        val needle: String = input.expectArgument(0)
        val positions: IntArray = input.expectArgument(1)
        val indices: Int = input.expectArgument(2)
        return workflow.ssml_scoreMatch(needle, positions, indices)
    }
}
