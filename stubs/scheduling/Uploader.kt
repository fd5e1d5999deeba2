// Small replacement for Firebase datatransport's uploader (not served): the stores it sends from and counts drops in.
package scheduling

import persistence.EventStore

class Uploader(val eventStore: EventStore, val healthStore: EventStore)
