package app.ai;

import java.util.ArrayList;

/**
 * Collects named tasks for one batch; the owner dispatches them through dispatcher.
 */
public final class BatchingNamedTaskExecutor {
    public final TaskDispatcher dispatcher;
    public final ArrayList<NamedRunnable> tasks = new ArrayList<>();

    public BatchingNamedTaskExecutor(TaskDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void addTask(NamedRunnable task) {
        tasks.add(task);
    }
}
