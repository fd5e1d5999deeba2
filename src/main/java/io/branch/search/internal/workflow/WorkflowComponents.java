package io.branch.search.internal.workflow;

import app.workflow.trigger.Tracker;

import app.workflow.WorkflowsRegistry;

/**
 * Provides the search config, the workflow runner and the tracker.
 */
public interface WorkflowComponents {
    /**
     * Each getter is abstract, so the implementation decides whether repeated calls return the
     * same instance.
     */
    WorkflowsRegistry getConfig();
    Tracker getTracker();
    WorkflowRunner getRunner();
    /** The stored workflows, as a bundle request reports them. */
    java.util.List<String> getWorkflows();
}
