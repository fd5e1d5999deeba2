// Firebase datatransport's encoding error (not served).
package app.transport

class EncodeException(message: String, cause: Throwable? = null) : Exception(message, cause)
