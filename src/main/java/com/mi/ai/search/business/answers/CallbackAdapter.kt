/*
 * Adapts one of three function types into a LiveData Observer, and kind decides which cast is
 * used. Each change is forwarded to the wrapped function. Equality and hashing go through the
 * wrapped function, so two adapters around the same function compare equal.
 */
package com.mi.ai.search.business.answers

import androidx.lifecycle.Observer
import app.imagesearch.DispatchLambda
import app.fenvevik.DispatchingFunction
import kotlin.jvm.internal.FunctionAdapter

internal class CallbackAdapter(private val kind: Int, private val target: Function1<*, *>) :
    Observer<Any?>, FunctionAdapter {

    override fun onChanged(value: Any?) {
        when (kind) {
            // A kind that does not match the runtime type of target throws ClassCastException
            // here.
            0 -> (target as AnswerActionHandler).invoke(value)
            1 -> (target as DispatchLambda).invoke(value)
            else -> (target as DispatchingFunction).invoke(value)
        }
    }

    override fun getFunctionDelegate(): Function<*> = when (kind) {
        0 -> target as AnswerActionHandler
        1 -> target as DispatchLambda
        else -> target as DispatchingFunction
    }

    override fun equals(other: Any?): Boolean {
        // The other object must be both an Observer and a FunctionAdapter, and only its delegate
        // is compared, not its kind.
        if (other !is Observer<*> || other !is FunctionAdapter) return false
        val delegate = other.getFunctionDelegate()
        return when (kind) {
            0 -> (target as AnswerActionHandler) == delegate
            1 -> (target as DispatchLambda) == delegate
            else -> (target as DispatchingFunction) == delegate
        }
    }

    /**
     * The hash comes from the wrapped function, so it stays consistent with equals.
     */
    override fun hashCode(): Int = when (kind) {
        0 -> (target as AnswerActionHandler).hashCode()
        1 -> (target as DispatchLambda).hashCode()
        else -> (target as DispatchingFunction).hashCode()
    }
}
