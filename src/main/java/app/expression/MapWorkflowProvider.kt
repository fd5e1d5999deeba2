/*
 * Serves exported functions from a fixed name map, and looking up an unknown name throws an
 * illegal-argument error.
 */
package app.expression

class MapWorkflowProvider(private val map: Map<String, ExportedFunction>) : ModuleRegistry {
    override fun findModule(name: String): ExportedFunction {
        return requireNotNull(map[name]) {
            "Workflow: $name is not found"
        }
    }

    override fun listModules(): List<ExportedFunction> {
        return map.values.toList()
    }

    companion object {
        /**
         * Registry with no modules.
         */
        val EMPTY = MapWorkflowProvider(emptyMap())
    }
}
