/*
 * Builds, when invoked, the debug line saying whether SSML is initializing.
 */
package io.branch.search.internal.workflow.action

internal class AvailabilityLogMessage(val value: Boolean) : () -> String {
    override fun invoke() = "Initializing SSML? $value"
}
