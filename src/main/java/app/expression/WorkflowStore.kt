/*
 * Maps workflow names to ExpressionEngine instances and serves them as modules; a name is found
 * only after register has added it, and an unknown name raises IllegalArgumentException.
 */
package app.expression

class WorkflowStore : ModuleRegistry {
    val workflows: HashMap<String, ExpressionEngine> = HashMap()

    override fun findModule(name: String): ExportedFunction {

        return workflows[name] ?: throw IllegalArgumentException("Workflow: ${name}" + " is not found")
    }

    override fun listModules(): List<ExportedFunction> {
        return workflows.values.toList()
    }

    fun register(step: WorkflowStep) {
        val name = step.name
        val expressionEngine = ExpressionEngine(step)
        // A step whose name is already present replaces the earlier engine.
        workflows[name] = expressionEngine
    }
}
