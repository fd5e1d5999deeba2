package tasks

/** A coroutine's deferred result, as the future callbacks (MultiKindCallback kind 26) hand it on. */
typealias DeferredTask = kotlinx.coroutines.Deferred<*>

/** A coroutine's job. */
typealias Task = kotlinx.coroutines.Job
