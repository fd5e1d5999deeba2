package delegate

/** A delegate that the workflow engine wraps into a component. */
typealias WorkflowDelegate = Any
