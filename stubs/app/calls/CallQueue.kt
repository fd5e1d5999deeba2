// Stand-in for a service client's serial call queue (the library is not served): runs the queued calls one at a time.
package app.calls

class CallQueue {
    val pendingCalls = ArrayDeque<PendingCall>()
    var activeCall: PendingCall? = null

    fun startNext() {
        val next = pendingCalls.removeFirstOrNull() ?: return
        activeCall = next
        next.run()
    }

    fun finished(call: PendingCall) {
        if (activeCall === call) {
            activeCall = null
            startNext()
        }
    }
}
