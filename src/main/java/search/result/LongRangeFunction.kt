package search.result

internal class LongRangeFunction {

    // [Function - start .. end] Returns [List]
    suspend operator fun invoke(args: List<Any?>): List<Long> {
        val start = args.firstArg<Long>()
        val end = args.secondArg<Long>()
        // Inclusive on both ends: 2..5 gives [2, 3, 4, 5]; start above end gives an empty list.
        return ((start..end).toList())
    }
}
