/*
 * Returns a new list holding every argument in its original order.
 */
package app.coroutines

val listCopyCoroutine: suspend (List<Any?>) -> Any? = { arguments ->
    listOf(*arguments.toTypedArray())
}
