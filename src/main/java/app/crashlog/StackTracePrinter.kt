/*
 * Two interchangeable callbacks, a lambda and an explicit Function1 object, each printing a
 * throwable's stack trace.
 */
package app.crashlog

internal val PRINT_STACK_TRACE = { error: Throwable ->
	error.printStackTrace()
}

internal val PRINT_STACK_TRACE_ALT = object : Function1<Throwable, Unit> {

	override fun invoke(error: Throwable) {

		error.printStackTrace()
	}
}
