package io.branch.search.internal.workflow.action

import api.ActionHandler
import api.WorkflowCache
import app.expression.ModuleRegistry

/**
 * This class holds the workflow registry and the workflow cache of the SDK.
 */
internal class WorkflowRegistryHolder(
    override var workflowRegistry: ModuleRegistry?,
    override val workflowCache: WorkflowCache
) : ActionHandler
