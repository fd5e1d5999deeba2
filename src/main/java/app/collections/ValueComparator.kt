/*
 * Orders map entries by their values, putting null values first.
 */
package app.collections

object ValueComparator {
    val VALUE_COMPARATOR: (Map.Entry<*, *>, Map.Entry<*, *>) -> Int = { entry1, entry2 ->
        compareValues(entry1.value as Comparable<Any>?, entry2.value as Comparable<Any>?)
    }
}
