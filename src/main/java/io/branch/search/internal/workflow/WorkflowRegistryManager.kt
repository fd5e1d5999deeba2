package io.branch.search.internal.workflow

import android.content.Context
import app.workflow.WorkflowTrigger
import model.WorkflowResult
import io.branch.search.internal.util.AppContextHelper
import java.io.File

/**
 * Gives access to the files directory in internal storage and to the workflow registry.
 */
class WorkflowRegistryManager(
    /** Holds the android [Context] */
    val context: Context,
    /** This is the delegate "entry point" for managing Workflow registry tasks */
    val workflowRegisterApi: WorkflowRegistry
) {
    //region Files dir
    /**
     * Get the files directory in internal storage.
     *
     * @return The [File] for the directory.
     */
    val filesDir: File
        get() = AppContextHelper(context).getFilesDirectory()
    //endregion

    //region sync registry
    /**
     * Synchronizes the workflow registry.
     *
     * @return the workflows of the registry
     */
    fun syncRegistry() = workflowRegisterApi.syncWorkflowRegistry()
    //endregion

    //region update registry
    /**
     * Updates the registry with the given [workflows].
     *
     * @param workflows the workflows to put in the registry
     *
     * @return [WorkflowResult] returned by the registry
     */
    fun updateRegistry(workflows: Map<String, WorkflowTrigger>): WorkflowResult {
        // The whole map is passed to the registry's findWorkflow, with no merging or filtering
        // here, and the registry's result is returned unchanged.
        return workflowRegisterApi.findWorkflow(workflows)
    }
    //endregion
}
