// Firebase datatransport's function step (not served): turns a value (a cursor, an event) into another.
package app.store

fun interface Transformer<A, B> {
    fun transform(o: A): B
}
