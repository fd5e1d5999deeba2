/*
 * Wraps a map of string keys to nullable values in a holder.
 */
package search.result

class DataHolder(val data: Map<String, Any?>)
