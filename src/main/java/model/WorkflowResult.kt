package model

/**
 * The outcome of updating the workflow registry: the workflow files the registry now holds (the
 * others may be deleted), and whether it took the new workflows.
 */
data class WorkflowResult(val files: List<String>, val succeeded: Boolean)
