/*
 * Exposes trigger and workflow strings and a filter that returns a trigger.
 */
package app.workflow;

public interface WorkflowTrigger {
    String getTrigger();

    String getWorkflow();

    WorkflowTrigger filterInvalidTrigger(String trigger);
}
