/*
 * Unpacks query, needle, context key and a partial flag, runs the environment's left-anchored
 * substring matcher on fresh buffers, and converts its outcome.
 */
package search.result

import workflow.expectArgument

internal class LeftAnchorSubstrMatch(private val workflow: SearchEnvironment) : suspend (List<Any?>) -> Any? {

    override suspend fun invoke(input: List<Any?>): Any? {
        val query: String = input.expectArgument(0)
        val needle: String = input.expectArgument(1)
        val contextKey: String = input.expectArgument(2)
        val isPartial: Boolean = input.expectArgument(3)
        val length: Int = query.length
        // Buffers handed to the matcher, pre-filled with -1
        val positions = (if (isPartial) intArrayOf(-1) else intArrayOf())
        // One slot per query character; positions holds one -1 only when isPartial, else it is
        // empty.
        val indices = IntArray(length) { -1 }
        val result = workflow.ssml_matchLeftAnchorSubstr(query, needle, contextKey, positions, indices)
        // The same arrays reach toMatchResult, so anything the matcher stored is read back.
        return workflow.toMatchResult(result, needle, positions, indices)
    }
}
