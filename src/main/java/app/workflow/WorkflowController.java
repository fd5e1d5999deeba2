/*
 * Declares listener registration and an active-state check for a workflow.
 */
package app.workflow;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface WorkflowController {
    void addListener(Function0<Unit> listener);

    void ensureActive();
}
