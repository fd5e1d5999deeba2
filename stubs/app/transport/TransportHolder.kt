// Small replacement for Firebase datatransport's metrics uploader (not served): the store it clears.
package app.transport

import persistence.EventStore

class TransportHolder(val store: EventStore)
