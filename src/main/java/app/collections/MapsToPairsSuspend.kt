package app.collections

suspend fun mapsToPairsSuspend(args: List<Any?>): Any? {
    if (args.any { !isPair(it) }) {
        throw IllegalArgumentException("All arguments must be pair")
    }

    // If two pairs share a first value, the later one wins.
    return mapOf(
        *args.map {
            val map = it!! as Map<String, Any?>
            Pair(
                first = map["first"],
                second = map["second"],
            )
        }.toTypedArray()
    )
}

// A pair as workflows hold it: a map with "first" and "second".
private fun isPair(value: Any?): Boolean =
    value is Map<*, *> && value.containsKey("first") && value.containsKey("second")
