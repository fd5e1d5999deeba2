package app.expression

/** The workflow registry a named run's input scope starts with: no other workflows. */
@JvmField
val DefaultScopeOptions: MapWorkflowProvider = MapWorkflowProvider.EMPTY
