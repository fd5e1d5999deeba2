package app.expression

/** The workflow registry as the definition resolver reads it: builtins and built definitions alike. */
typealias ActionRegistry = WorkflowStore

/** The registered workflows by name; a workflow built from its definition is added here. */
val WorkflowStore.actions: HashMap<String, ExpressionEngine>
    get() = workflows

/** The registered workflow that a job's `use` names; an unknown name throws. */
fun WorkflowStore.resolve(use: String): ExportedFunction = findModule(use)

/** The workflow data of a definition, under the names the definition resolver passes. */
fun WorkflowSpec(
    name: String,
    input: MapWorkflowProvider,
    steps: Map<String, Any?>,
    job: HashMap<String, DagNode>,
    outputs: Expression?
): WorkflowProps = WorkflowProps(name, input, HashMap<Any?, Any?>(steps), job, outputs)
