/*
 * Holds triggers and workflow texts read together, plus the file manager they came from.
 */
package app.workflow.storage

import app.workflow.WorkflowsSnapshot

data class WorkflowsSnapshotImpl(
    val fileManager: WorkflowFileManager,
    val triggers: Map<String, String>,
    val workflows: List<String>
) : WorkflowsSnapshot
