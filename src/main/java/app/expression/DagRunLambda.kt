/*
 * Forwards one graph node and its resolver to the runner's runNode.
 */
package app.expression

internal suspend fun dagRunLambda(it: WorkflowRunner, node: DagNode, resolver: VariableResolver) {
    return it.runNode(node, resolver)
}
