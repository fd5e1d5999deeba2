/*
 * Takes query, needle, context key and partial flag from the argument list, runs the multi-prefix
 * matcher with new buffers, and converts its result.
 */
package search.result

import workflow.expectArgument

internal class MultiPrefixMatch(private val workflow: SearchEnvironment) : suspend (List<Any?>) -> Any? {

    override suspend fun invoke(input: List<Any?>): Any? {
        val query: String = input.expectArgument(0)
        val needle: String = input.expectArgument(1)
        val contextKey: String = input.expectArgument(2)
        val isPartial: Boolean = input.expectArgument(3)
        val length: Int = query.length
        // Buffers handed to the matcher, pre-filled with -1
        val positions = (if (isPartial) intArrayOf(-1) else intArrayOf())
        // A 4-character query gives four -1 slots; positions has one slot only if isPartial.
        val indices = IntArray(length) { -1 }
        val result = workflow.ssml_matchMultiPrefix(query, needle, contextKey, positions, indices)
        // Receives the very arrays the matcher saw, so their contents carry over.
        return workflow.toMatchResult(result, needle, positions, indices)
    }
}
