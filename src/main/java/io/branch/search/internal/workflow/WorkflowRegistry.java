package io.branch.search.internal.workflow;

import app.workflow.WorkflowTrigger;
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
    WorkflowResult findWorkflow(Map<String, WorkflowTrigger> fieldMap);

    /**
     * Returns the list of workflows.
     */
    List<String> syncWorkflowRegistry();
}
