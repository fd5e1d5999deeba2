/*
 * Reads the process info from the search proxy's init config each time it is invoked, and DEFAULT
 * is a shared instance.
 */
package io.branch.search.ui

import io.branch.search.internal.multiprocess.SearchProxy

/**
 * Supplies the process info.
 */
internal class ProcessInfoSupplier : () -> ProcessInfo? {
    override fun invoke(): ProcessInfo? = SearchProxy.initConfig.processInfo

    companion object {
        val DEFAULT = ProcessInfoSupplier()
    }
}
