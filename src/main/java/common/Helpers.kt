package common

object Helpers {
    /** A failed Result holding [error], as ResultUtils.exceptionOrNull reads it. */
    @JvmStatic
    fun createFailure(error: Throwable): Any = Result.failure<Any?>(error)
}
