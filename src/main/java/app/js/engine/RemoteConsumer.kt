package app.js.engine

/**
 * A remote call: runs on the bound client and completes the given task source.
 */
interface RemoteConsumer {
    fun accept(client: Any?, completion: Any?)
}
