// Stand-in for a service client's queued call (the library is not served): the queue that runs it.
package app.calls

abstract class PendingCall : Runnable {
    var dispatcher: CallQueue? = null

    /** Runs the call, then lets its queue start the next one. */
    override fun run() {
        try {
            execute()
        } finally {
            dispatcher?.finished(this)
        }
    }

    abstract fun execute()
}
