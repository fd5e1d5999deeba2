/*
 * Holds a named workflow's registry, preludes, DAG nodes keyed by name, and optional outputs
 * expression.
 */
package app.expression

data class WorkflowProps(
    val name: String,
    val registry: MapWorkflowProvider,
    val preludes: HashMap<Any?, Any?>,
    val dags: HashMap<String, DagNode>,
    val outputs: Expression?
) {
    fun getDag(name: String): DagNode? {
        return dags[name]
    }
}
