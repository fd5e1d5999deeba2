package search.update

/** The outcome of updating the workflows: the ones kept, and whether the update succeeded. */
typealias WorkflowUpdateResult = model.WorkflowResult
