/*
 * Copies the map at input[0] into a new map, leaving out every entry whose key appears in the list
 * at input[1].
 */
package search.result

fun filterMap(input: List<Any?>): Map<Any?, Any?> {
    val result = mutableMapOf<Any?, Any?>()
    run {
        val source = input[0] as Map<*, *>
        run {
            val excludedKeys = input[1] as List<*>
            for (entry in source.entries) {
                if (!excludedKeys.contains(entry.key)) {
                    result.put(entry.key, entry.value)
                }
            }
        }
    }
    return result
}
