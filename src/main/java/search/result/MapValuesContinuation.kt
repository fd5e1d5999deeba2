/*
 * For each row map in input[0], appends the value of each key in input[1], in key order, to one
 * flat list; a missing key gives null.
 */
package search.result

@Suppress("UNCHECKED_CAST")
fun mapValues(input: List<*>): List<Any?> {
    val result = mutableListOf<Any?>()
    run {
        val rows = input[0] as List<Map<String, Any?>>
        run {
            val keys = input[1] as List<String>
            for (row in rows) {
                val values = mutableListOf<Any?>()
                for (key in keys) {
                    values.add(row.get(key))
                }
                result.addAll(values)
            }
        }
    }
    return result
}
