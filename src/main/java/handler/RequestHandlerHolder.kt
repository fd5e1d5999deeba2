/*
 * Extends DiscoveryWorkflows, passing logger before registry to the superclass, and keeps the
 * workflow manager as its own public property. Its two methods expose the superclass's workflow
 * update and stale-workflow removal under new names.
 */
package handler

import app.expression.WorkflowStore
import app.workflow.dto.WorkflowDefinition
import app.workflow.storage.WorkflowManager
import io.branch.search.internal.workflow.SearchWorkflowEnvironment
import io.branch.search.internal.workflow.WorkflowLoggerConfig
import io.branch.search.internal.workflow.dictionary.ResourceStringProvider
import model.WorkflowResult
import search.result.DiscoveryWorkflows
import search.suggest.SearchMode
import search.suggest.SearchRecorder

/**
 * The SDK's workflow engine: the discovery workflows over the component registry, with the
 * manager of the stored workflow files.
 */
internal class RequestHandlerHolder(
    registry: WorkflowStore,
    logger: WorkflowLoggerConfig,
    triggers: MutableMap<SearchMode, String>,
    recorder: SearchRecorder,
    environment: SearchWorkflowEnvironment,
    resources: ResourceStringProvider,
    val workflowManager: WorkflowManager
) : DiscoveryWorkflows(logger, registry, triggers, recorder, environment, resources) {

    /**
     * Hands the new trigger map and workflow list to updateWorkflows and returns its
     * WorkflowResult unchanged.
     */
    fun updateWorkflowRegistry(
        newTriggers: Map<SearchMode, String>,
        newWorkflows: List<WorkflowDefinition>
    ): WorkflowResult = updateWorkflows(newTriggers, newWorkflows)

    /**
     * Returns the names that removeStaleWorkflows reports.
     */
    fun syncWorkflows(): List<String> = removeStaleWorkflows()
}
