/*
 * Expands two Long arguments into an inclusive list: 2 and 4 give [2, 3, 4], and a start above the
 * end gives an empty list.
 */
package search.result

import workflow.expectArgument

internal class LongRangeFunction {

    // [Function - start .. end] Returns [List]
    suspend operator fun invoke(args: List<Any?>): List<Long> {
        val start = args.expectArgument<Long>(0)
        val end = args.expectArgument<Long>(1)
        return ((start..end).toList())
    }
}
