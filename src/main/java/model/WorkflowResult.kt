package model

/**
 * The outcome of updating the workflow registry: whether it took the new workflows, and the
 * workflow files the registry now holds (the others may be deleted).
 */
data class WorkflowResult(val succeeded: Boolean, val files: List<String>)
