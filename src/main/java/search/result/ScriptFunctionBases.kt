package search.result

/**
 * The script library's argument-list functions: each is built with its call's arguments and
 * evaluated once.
 */
interface BaseDistinctFilter {
    val arguments: List<Any?>

    suspend fun invoke(): Any?
}

interface BaseFilterNotNullMapFilter {
    val arguments: List<Any?>

    suspend fun invoke(): Any?
}

interface BaseForEachAction {
    val arguments: List<Any?>

    suspend fun invoke(): Any?
}

interface BaseConditionalForEach {
    val arguments: List<Any?>

    suspend fun invoke(): Any?
}

interface BaseRegexFunction {
    val arguments: List<Any?>

    fun invoke(): String
}
