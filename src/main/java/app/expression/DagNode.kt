/*
 * Describes one graph node: the workflow to run, its inputs, optional expressions, and parent and
 * ordered child ids.
 */
package app.expression

data class DagNode(
    val id: String,
    val `if`: Expression?,
    val workflow: ExportedFunction,
    val inputs: Map<String, Any?>,
    val output: Expression?,
    val parents: Set<String>?,
    val inspection: Expression?,
    val children: LinkedHashSet<String>,
    val allowFailure: Expression
)
