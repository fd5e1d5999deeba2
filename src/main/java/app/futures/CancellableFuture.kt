package app.futures

import java.util.concurrent.Future

/** A pending result that a task may cancel. */
typealias CancellableFuture = Future<*>
