package kc

import kotlin.coroutines.Continuation

class RestrictedCoroutineFromSuspendFunction(
    completion: Continuation<Any?>?,
    @JvmField val receiver: Continuation<Any?>,
    @JvmField val block: Function2<Any?, Continuation<Any?>, Any?>,
) : lc.f_2(completion) {
    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            // label is advanced before block runs, so the resume after block suspends takes the next branch;
            // getOrThrow rethrows an earlier failure.
            0 -> {
                label = 1
                result.getOrThrow()
                return block.invoke(receiver, this)
            }

            // The value delivered on this second resume is block's result and completes the coroutine.
            1 -> {
                label = 2
                return result.getOrThrow()
            }

            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
