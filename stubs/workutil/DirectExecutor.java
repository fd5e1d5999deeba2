// Stand-in for WorkManager's direct executor (package-private in the served 2.7.1): runs each task on the calling thread.
package workutil;

import java.util.concurrent.Executor;

public enum DirectExecutor implements Executor {
    INSTANCE;

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
