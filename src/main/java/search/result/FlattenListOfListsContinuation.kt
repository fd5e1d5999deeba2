/*
 * Flattens each item, a list of iterables, two levels deep into one new list.
 */
package search.result

@Suppress("UNCHECKED_CAST")
fun List<Any?>.flattenListOfLists(): List<Any?> {
    val result = mutableListOf<Any?>()
    for (item in this) {
        result.addAll((item as List<Iterable<*>>).flatten())
    }
    return result
}
