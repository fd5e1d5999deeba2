// Stand-in for a service client's call (the library is not served): runs the client's work once its turn comes.
package app.calls

class ClientCall(val client: Client) : PendingCall() {
    /** The client a call is made for: its call queue and the work one call does. */
    class Client(@JvmField var i: Any?, val work: Runnable)

    override fun execute() = client.work.run()
}
