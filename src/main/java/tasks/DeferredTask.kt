package tasks

/** A coroutine's deferred result, as the future callbacks (analytics.j kind 26) hand it on. */
typealias DeferredTask = kotlinx.coroutines.Deferred<*>

/** A coroutine's job. */
typealias Task = kotlinx.coroutines.Job
