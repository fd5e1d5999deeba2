// Small replacement for Firebase datatransport's stored transport context row (not served).
package app.transport

class BackendEntry(val id: Long, val backendName: String, val priority: Int, val extras: ByteArray?)
