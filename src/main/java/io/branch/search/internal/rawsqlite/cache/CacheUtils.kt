/*
 * Turns setup or teardown rows into their query strings, keeping list order.
 */
package io.branch.search.internal.rawsqlite.cache

import io.branch.search.internal.rawsqlite.accum.SetupTeardownRow

internal object CacheUtils {
    fun mapToNames(list: List<SetupTeardownRow>) = list.map { it.query }
}
