package io.branch.search.internal.services;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Base of the library's scheduled jobs: the start and stop of a job go to onStartBranchJob and
 * onStopBranchJob, and a job that runs on in the background ends with finishJob.
 */
public abstract class BranchJobService extends JobService {

    public abstract boolean onStartBranchJob(JobParameters params);

    public abstract boolean onStopBranchJob(JobParameters params);

    @Override
    public final boolean onStartJob(JobParameters params) {
        return onStartBranchJob(params);
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        return onStopBranchJob(params);
    }

    /**
     * Tells the scheduler the job is done; with needsReschedule it is run again by its backoff.
     */
    public void finishJob(JobParameters params, boolean needsReschedule) {
        jobFinished(params, needsReschedule);
    }
}
