/*
 * Holds the setup and teardown rows loaded for one cached query.
 */
package io.branch.search.internal.rawsqlite.cache

import io.branch.search.internal.rawsqlite.accum.SetupTeardownRow

internal data class SetupTeardownData(
    val setup: List<SetupTeardownRow>,
    val teardown: List<SetupTeardownRow>
)
