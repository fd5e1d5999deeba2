package app.expression

/**
 * How a workflow step or job ended, as its RunInfo records it; label is the name workflows read.
 */
enum class StepOutcome(val label: String) {
    Completed("completed"),
    Skipped("skipped"),
    Error("error"),
    CancelledBySiblingsErrors("cancelled_by_siblings_errors")
}

typealias RunStatus = StepOutcome
