// Firebase datatransport's database step (not served): work done on the open database.
package persistence

fun interface DatabaseFunction {
    fun applyTo(input: Any?): Any?
}
