package io.branch.search.internal.util

/**
 * An Outcome represents the result of an operation that can either succeed with a value,
 * or fail with an error.
 */
internal sealed class Outcome {

    /**
     * True for any Success, whatever its value, including null.
     */
    val isSuccess get() = this is Success<*>

    /**
     * Applies the [success] operation to the successful value, or [failure] operation
     * to the [Outcome]'s error.
     */
    fun <T, S, E> fold(
        success: (T) -> S,
        failure: (E) -> S,
    ): S = when (this) {
        is Success<*> -> {
            // The casts are unchecked because Outcome carries no type parameter, so a wrong T or E
            // fails only where the value is used.
            @Suppress("UNCHECKED_CAST")
            success(this.value as T)
        }
        is Failure<*> -> {
            @Suppress("UNCHECKED_CAST")
            failure(this.value as E)
        }
    }

    /**
     * Represents a successful outcome, carrying a value of type [T].
     */
    data class Success<out T>(val value: T) : Outcome()

    /**
     * Represents a failed outcome, carrying an error of type [T].
     */
    data class Failure<out T>(val value: T) : Outcome()
}
