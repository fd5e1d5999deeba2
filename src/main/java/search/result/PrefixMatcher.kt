/*
 * Strips the first matching prefix from a key, trying prefixes in list order and returning null
 * when none match; for example, the ANL/ANA/ANE matcher turns ANA_x into x.
 */
package search.result

class PrefixMatcher(val prefixes: List<String>) {
    companion object {
        val facilityValuePrefixMatcher = PrefixMatcher(listOf("A_"))
        val anrPrefixMatcher = PrefixMatcher(listOf("ANR_"))
        val anlAnaAnePrefixMatcher = PrefixMatcher(listOf("ANL_", "ANA_", "ANE_"))
    }

    fun stripPrefix(key: String): String? {
        for (prefix in prefixes) {
            if (key.startsWith(prefix)) {
                return key.substring(prefix.length)
            }
        }
        return null
    }
}
