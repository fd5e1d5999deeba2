/*
 * Routes one accepted value according to a mode fixed at construction. The payload serves as the
 * downstream consumer, the search callback, or the key into FontRequests.pendingReplies, depending
 * on the mode. On the key path, the waiting list is taken out of the shared map while
 * FontRequests.lock is held, and its listeners are answered after the lock is released.
 */
package R

import consumer.ConsumerHolder
import fonts.FontRequests
import fonts.FontResult
import app.dispatch5.SearchResultCallback

// Mode 0 forwards to the listener held in payload, mode 1 reports to a search callback,
// any other mode answers every listener still waiting for the request key held in payload.
class CallbackDispatcher : ConsumerHolder {

    @JvmField
    val mode: Int

    @JvmField
    var payload: Any? = null

    constructor() {
        // With this constructor payload stays null, so accept in mode 0 throws until payload is
        // assigned.
        this.mode = 0
    }

    constructor(payload: Any?, mode: Int) {
        this.mode = mode
        this.payload = payload
    }

    override fun accept(value: Any?) {
        val listeners: ArrayList<*>

        when (mode) {
            0 -> {
                val holder = payload as ConsumerHolder?
                    ?: throw NullPointerException("Listener is not set.")

                holder.accept(value)
            }

            1 -> {
                // A null result is replaced by FontResult(-3), so the callback always receives a
                // non-null object.
                val result = value as FontResult?
                val safeResult = result ?: FontResult(-3)

                val callback = payload as SearchResultCallback

                callback.onResult(safeResult)
            }

            else -> {
                val result = value as FontResult?

                listeners = synchronized(
                    lock = FontRequests.lock
                ) {
                    // If no list is waiting under this key, the return leaves accept entirely and
                    // no listener is called.
                    val pending = FontRequests.pendingReplies[
                        payload as String
                    ] as ArrayList<*>? ?: return

                    // Removing the entry while still holding the lock means a second reply for the
                    // same key finds nothing and returns early, so each list is answered once.
                    FontRequests.pendingReplies.remove(
                        payload as String
                    )
                    pending
                }

                // Listeners run after the synchronized block, so a listener that takes
                // FontRequests.lock itself does not run while this thread holds it.
                for (i in listeners.indices) {
                    (listeners[i] as ConsumerHolder).accept(
                        result
                    )
                }
            }
        }
    }
}
