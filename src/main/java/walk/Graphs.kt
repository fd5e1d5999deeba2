package walk

import app.workflow.ref.WorkflowRef

object Graphs {
    /**
     * Hands every node reachable from [node] to [visitor], dependencies before the nodes that need
     * them. A dependency cycle throws.
     */
    fun visit(node: WorkflowRef, visitor: (WorkflowRef) -> Unit) {
        visit(node, visitor, HashSet(), HashSet())
    }

    private fun visit(node: WorkflowRef, visitor: (WorkflowRef) -> Unit, open: HashSet<String>, done: HashSet<String>) {
        if (node.name in done) return
        check(open.add(node.name)) { "Dependency cycle at " + node.name }
        for (dependency in node.dependencies) {
            visit(dependency, visitor, open, done)
        }
        open.remove(node.name)
        done.add(node.name)
        visitor(node)
    }
}
