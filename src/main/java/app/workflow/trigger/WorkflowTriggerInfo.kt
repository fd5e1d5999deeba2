/*
 * Immutable record of a workflow trigger, its name and checksum.
 */
package app.workflow.trigger

data class WorkflowTriggerInfo(
    val trigger: String?,
    val name: String,
    val checksum: String
)
