package kc

import kotlin.coroutines.Continuation

class RestrictedCoroutineFromSuspendFunction(
    completion: Continuation<Any?>?,
    @JvmField val r: Continuation<Any?>,
    @JvmField val q: Function2<Any?, Continuation<Any?>, Any?>,
) : lc.f_2(completion) {
    @JvmField
    var p: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (p) {
            // p is advanced before q runs, so the resume after q suspends takes the next branch;
            // getOrThrow rethrows an earlier failure.
            0 -> {
                p = 1
                result.getOrThrow()
                return q.invoke(r, this)
            }

            // The value delivered on this second resume is q's result and completes the coroutine.
            1 -> {
                p = 2
                return result.getOrThrow()
            }

            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
