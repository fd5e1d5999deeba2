package executor;

import app.search.base.ExecutorProvider;

/** The background, network and IO executors, as ExecutorProvider hands them out. */
public interface ExecutorSource extends ExecutorProvider {
}
