package app.callback

import kotlin.jvm.internal.Intrinsics
import kotlin.jvm.internal.Lambda

/**
 * Arity goes straight to Lambda, and invoke never returns normally.
 */
class ErrorCallback(arity: Int) : Lambda<Any?>(arity), Function1<Any?, Any?> {
    // The argument can never be of the expected type, so every call fails.
    override fun invoke(value: Any?): Any? {
        value as Void?
        Intrinsics.checkNotNullParameter(null, "it")
        throw NullPointerException()
    }
}
