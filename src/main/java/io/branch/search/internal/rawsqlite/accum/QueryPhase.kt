/*
 * Parses the phase column of setup and teardown rows, ignoring case.
 */
package io.branch.search.internal.rawsqlite.accum

import java.util.Locale

internal enum class QueryPhase {
    SETUP,
    TEARDOWN;

    companion object {
        /**
         * Any other value throws IllegalStateException.
         */
        fun fromType(type: String) = when (type.lowercase(Locale.ROOT)) {
            "setup" -> SETUP
            "teardown" -> TEARDOWN
            else -> throw IllegalStateException("Unknown QueryPhase $type")
        }
    }
}
