package io.branch.search.internal.workflow;

import model.WorkflowResult;

import java.util.List;
import java.util.Map;

/**
 * For accessing the workflow list.
 */
public interface WorkflowRegistry {

    /**
     * Returns the workflow matching the given fields.
     */
    WorkflowResult findWorkflow(Map fieldMap);

    /**
     * Returns the list of workflows.
     */
    List syncWorkflowRegistry();
}
