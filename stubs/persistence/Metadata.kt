// Small replacement for Firebase datatransport's event metadata row (not served): one name/value pair.
package persistence

data class Metadata(val key: String, val value: String)
