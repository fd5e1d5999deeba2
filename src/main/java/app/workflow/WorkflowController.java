package app.workflow;

import tc.Task;

/**
 * Registers Task listeners and lets callers require it to be active.
 */
public interface WorkflowController {
    void addListener(Task listener);

    void ensureActive();
}
