package io.branch.search.internal.sync

import android.os.UserHandle

/**
 * Builds the log message for packages being unsuspended.
 */
internal class PackagesUnsuspendedLogMessage(
    private val packages: Array<out String>,
    private val handle: UserHandle
) : () -> String {
    /**
     * Built on each call; packages a and b give "onPackagesUnsuspended a b" followed by the
     * handle.
     */
    override operator fun invoke(): String {
        return "onPackagesUnsuspended ${packages.joinToString(" ") { it }} $handle"
    }
}
