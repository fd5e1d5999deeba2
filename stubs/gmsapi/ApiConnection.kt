// Stand-in for Play services' API connection (play-services-base's client manager is not served):
// the API client it connects, told when the connection is ready.
package gmsapi

class ApiConnection(@JvmField val client: Client) {
    /** A Play services API client; this machine has no Play services to connect to. */
    interface Client {
        fun connect()
        fun disconnect(reason: String)
    }

    fun onConnectionReady() {
        client.connect()
    }
}
