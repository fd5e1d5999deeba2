/*
 * Fills the job-service and raw-SQL callback roles without doing any work. onStartJob only logs
 * the process name it runs in, onStopJob asks for nothing, and both bundle callbacks are empty.
 */
package io.branch.search.internal.rawsqlite;

import android.app.job.JobParameters;
import android.app.job.JobService;

import io.branch.search.internal.GaidListener;
import io.branch.search.internal.logger.LogCategory;
import io.branch.search.internal.logger.api.BranchLogger;
import io.branch.search.internal.shared.IBranchOnRawSQLEvents;
import io.branch.search.internal.util.AppContextHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Job service that only logs its start and ends every job immediately.
 */
public class SQLUpdaterService extends JobService implements IBranchOnRawSQLEvents {
    public static final AtomicBoolean started = new AtomicBoolean(false);
    public static final AtomicBoolean expedited = new AtomicBoolean(false);
    public GaidListener bundleListener = null;

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        BranchLogger.logInfo(LogCategory.ScheduledJobRuns, "Starting SQLUpdaterService on " + new AppContextHelper(getApplicationContext()).getCurrentProcessName());
        // Returning false tells JobScheduler the work is already done, so jobFinished is never
        // needed.
        return false;
    }

    @Override public void onBundleUpdateInit() {}
    @Override public void onBundleUpdateComplete(boolean success, final long lastUpdateTimeMillis) {}

    @Override
    public boolean onStopJob(final JobParameters params) {
        // Returning false asks JobScheduler not to reschedule a job that was stopped.
        return false;
    }
}
