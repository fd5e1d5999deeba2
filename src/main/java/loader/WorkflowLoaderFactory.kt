package loader

import app.expression.ModuleRegistry

/**
 * Makes a [WorkflowLoader] that resolves against the modules of [register].
 */
interface WorkflowLoaderFactory {
    fun create(register: ModuleRegistry): WorkflowLoader
}
