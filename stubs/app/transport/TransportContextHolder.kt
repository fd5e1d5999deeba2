// Small replacement for Firebase datatransport's start-up rescheduler (not served): the store whose pending
// contexts it hands to the upload scheduler again.
package app.transport

import persistence.EventStore

class TransportContextHolder(val store: EventStore, val scheduler: Scheduler) {
    fun interface Scheduler {
        fun schedule(entry: BackendEntry, attempt: Int, force: Boolean)
    }
}
