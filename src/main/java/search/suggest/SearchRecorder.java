package search.suggest;

import task.Task;

/**
 * Each recording call takes the Task it concerns.
 */
public interface SearchRecorder {
    void recordRun(Task task);

    void recordUnifiedEntities(Task task);

    void recordVirtualRequest(Task task);
}
