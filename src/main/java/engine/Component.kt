package engine

/** A component the workflow engine registers: one step that workflows call by its name. */
typealias Component = app.expression.WorkflowStep
