package util

/** One value as the argument list of a workflow function call. */
fun Any?.wrap(): List<Any?> = listOf(this)
