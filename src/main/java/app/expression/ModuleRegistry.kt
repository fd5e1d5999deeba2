package app.expression

/**
 * The workflows that a workflow can call, by name.
 */
interface ModuleRegistry {
    fun findModule(name: String): ExportedFunction

    fun listModules(): List<ExportedFunction>
}
