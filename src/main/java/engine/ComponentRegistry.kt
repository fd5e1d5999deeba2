package engine

/** The engine's registry of components and workflows, by name. */
typealias ComponentRegistry = app.expression.WorkflowStore
