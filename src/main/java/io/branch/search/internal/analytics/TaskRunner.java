package io.branch.search.internal.analytics;

import io.branch.search.internal.RemoteConfiguration;

public interface TaskRunner {

    /**
     * Schedules the block after the given delay and returns a handle for it.
     */
    Object runDelayed(long delay, jc.c_2 block);
    void cancel();
    void configure(RemoteConfiguration remoteConfiguration, boolean doPoll);
}
