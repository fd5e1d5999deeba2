/*
 * Concatenates the elements of each iterable item, in order, into one new list.
 */
package search.result

fun List<Any?>.flattenLists(): List<Any?> {
    val result = mutableListOf<Any?>()
    for (item in this) {
        result.addAll((item as Iterable<*>).toList())
    }
    return result
}
