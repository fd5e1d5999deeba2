/*
 * Runs the scheduled job that updates the local SQLite bundle. onStartBranchJob waits up to 5
 * seconds for the SDK core, then drops stale jobs and opted-out apps. If no GAID is known yet, it
 * waits up to 5 seconds for one before calling startJob. startJob lets only one update run at a
 * time through a static flag, keeps the job parameters, and passes itself as the callback for the
 * update. onBundleUpdateComplete finishes that job, clears the flag and, on success or when
 * offline, announces the update and schedules the next one.
 */
package io.branch.search.internal.rawsqlite;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Handler;

import io.branch.search.internal.BranchConfig;
import io.branch.search.internal.BranchEvent;
import io.branch.search.internal.BranchSearchCore;
import io.branch.search.internal.ExtensionsKt;
import io.branch.search.internal.GaidListener;
import io.branch.search.internal.logger.LogCategory;
import io.branch.search.internal.logger.api.BranchLogger;
import io.branch.search.internal.services.BranchJobService;
import io.branch.search.internal.services.CarouselItem;
import io.branch.search.internal.services.JobSpec;
import io.branch.search.internal.services.WorkerType;
import io.branch.search.internal.services.ScheduledJobs;
import io.branch.search.internal.shared.IBranchOnRawSQLEvents;
import io.branch.search.internal.util.AppContextHelper;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Scheduled job which runs an update of the local SQLite database bundle.
 */
public class BundleUpdateService extends BranchJobService implements IBranchOnRawSQLEvents {
    /**
     * Shared across instances and read by expediteScheduledBundleUpdate; set in startJob and
     * cleared in onBundleUpdateComplete.
     */
    public static final AtomicBoolean updateInFlight = new AtomicBoolean(false);

    /**
     * Holds the job that onBundleUpdateComplete finishes once the update reports back.
     */
    public JobParameters pendingJobParameters;

    @Override
    public boolean onStartBranchJob(final JobParameters jobParameters) {
        BranchLogger.logInfo(LogCategory.ScheduledJobRuns, "Starting BundleUpdateService on " + new AppContextHelper(getApplicationContext()).getCurrentProcessName());

        if (ScheduledJobs.isOldJob(jobParameters)) {
            BranchLogger.logDebug("BundleUpdateService", "Immediately ending old bundle job");
            return false;
        }

        BranchLogger.logDebug("BundleUpdateService", "onStartJob: " + Calendar.getInstance().getTime());

        // Blocks for up to 5000 ms waiting for the SDK core; a null result means it was not ready
        // in time.
        BranchSearchCore branch = ExtensionsKt.runBlocking(new AppContextHelper(getApplication()), 5000L);
        if (branch == null) {
            BranchLogger.logDebug("BundleUpdateService", "Branch singleton is null, cancel SQLUpdaterService, we will update when SDK initializes");
            // Finishes with true, the same flag onBundleUpdateComplete passes for a failed update
            // that should back off, so the job is retried later.
            finishJob(jobParameters, true);
            return true;
        }

        if (branch.getBranchConfig().isLocalContentOptedOut()) {
            BranchLogger.logDebug("BundleUpdateService", "Opted out of local content.");
            return false;
        }

        BranchConfig appServices = branch.getBranchConfig();
        if (appServices.getGaid() == null) {
            BranchLogger.logDebug("BundleUpdateService", "GAID is null, fetch GAID, listen for completion, " +
                    "in case of error, timeout after GAID_WAIT_TIMEOUT_MILLIS " +
                    "and start the update job anyway (results will be inferior though).");
            // Its return value becomes this job's result; it is false only when a GAID wait is
            // already pending on this instance.
            return waitForGaidThenStart(branch, jobParameters, appServices);
        }

        return startJob(branch, jobParameters);
    }

    /**
     * Kick off a SQLite DB bundle update unless one is already in flight.
     */
    public final boolean startJob(BranchSearchCore branch, JobParameters jobParameters) {
        // getAndSet claims the flag atomically, so when two starts race, only one launches an
        // update and the other logs and returns false.
        if (!updateInFlight.getAndSet(true)) {
            pendingJobParameters = jobParameters;
            // Passing this makes onBundleUpdateComplete the callback that later finishes
            // pendingJobParameters.
            branch.getServiceHub().startBundleUpdate(this);
            return true;
        } else {
            branch.logMessage("BundleUpdateService.doStartJob", "attempted to start bundle download job, while the last one hasn't completed yet.");
            return false;
        }
    }

    @Override
    public boolean onStopBranchJob(final JobParameters params) {
        BranchLogger.logDebug("BundleUpdateService", "SQLUpdaterService job cancelled before completion, params: " + params);
        return true;
    }

    /**
     * Non-null while a GAID wait is pending; volatile because it is read on entry and cleared
     * inside the posted callback.
     */
    public volatile GaidListener gaidListener = null;
    private static final int GAID_WAIT_TIMEOUT_MILLIS = 5000;

    /**
     * Waits for the GAID, then starts the job; starts it anyway once the timeout passes.
     */
    public final boolean waitForGaidThenStart(final BranchSearchCore branch,
                                              final JobParameters jobParameters,
                                              BranchConfig appServices) {
        // Returns false when a wait is already pending, so a second call does not register a
        // second listener.
        if (gaidListener != null) return false;
        // The Handler is bound to the calling thread's Looper, so both the timeout and the cleanup
        // run on that thread.
        final Handler handler = new Handler();
        final BranchConfig branchConfig = branch.getBranchConfig();
        // Lets the killSwitch body run at most once, whether the GAID callback or the timeout
        // comes first.
        final AtomicBoolean disposed = new AtomicBoolean(false);

        final Runnable killSwitch = new Runnable() {
            @Override
            public void run() {
                if (disposed.getAndSet(true)) return;

                branchConfig.removeGaidListener(gaidListener);
                gaidListener = null;
                // Removes the pending timeout when the GAID arrived first, so the job is not
                // started twice.
                handler.removeCallbacks(this);
                // If another update is already in flight, startJob refuses, and the job is
                // finished here with no back-off so that it is not left open.
                if (!BundleUpdateService.runStartJob(BundleUpdateService.this, branch, jobParameters)) {
                    finishJob(jobParameters, false);
                }
            }
        };

        // Any GAID callback, whatever info it carries, ends the wait through the same once-only
        // path as the timeout.
        gaidListener = info -> killSwitch.run();

        appServices.addGaidListener(gaidListener);
        handler.postDelayed(killSwitch, GAID_WAIT_TIMEOUT_MILLIS);

        // Returns true because the job stays open until killSwitch starts the update or finishes
        // the job.
        return true;
    }

    @Override
    public void onBundleUpdateInit() {}

    /** Called on completion */
    @Override
    public void onBundleUpdateComplete(boolean success, final long lastUpdateTimeMillis) throws InterruptedException {
        BranchSearchCore core = BranchSearchCore.getInstance();

        boolean hasConnectivity = true;
        if (core != null) {
            // Without a core the device is treated as connected, so a failure then still backs
            // off.
            hasConnectivity = !core.serviceHub.getJobRunner().isOffline();
            core.getCache().invalidate();
        }

        BranchLogger.logDebug("BundleUpdateService", "onJobFinished: Success = " + success + " Backing off on failure = " + hasConnectivity);
        // Backs off only when the update failed while online; for example, success false while
        // offline passes false and then continues as if the update had succeeded.
        finishJob(pendingJobParameters, !success && hasConnectivity);
        // The flag is cleared only after the job is finished, which re-opens startJob for the next
        // run.
        updateInFlight.set(false);

        if (success || !hasConnectivity) {
            BranchEvent.ON_BUNDLE_UPDATED.dispatch(new android.os.Bundle());

            if (core != null) {
                // This is checked before markRemoteBundle below, so onBundleUpdated runs only on
                // the first completion that reaches this point.
                if (!SdkPreferences.getInstance(core.getContext()).isRemoteBundle()) {
                    core.serviceHub.getBundleStore().onBundleUpdated();
                }
                // Forcing replaces any pending bundle job with one keyed to this update's time.
                scheduleBundleUpdate(core, lastUpdateTimeMillis, true);
                SdkPreferences.getInstance(core.getContext()).markRemoteBundle();
            }
        }
    }

    public static JobInfo getPendingBundleJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // With no JobScheduler service this returns null, which hasPendingJob reports as no
        // pending job.
        return scheduler == null ? null : scheduler.getPendingJob(WorkerType.BUNDLE_UPDATE.getId());
    }

    public static boolean hasPendingJob(Context context) {
        return getPendingBundleJob(context) != null;
    }

    /**
     * Static bridge that the killSwitch runnable uses to call startJob on this instance.
     */
    public static boolean runStartJob(BundleUpdateService thiz,
                                      BranchSearchCore core,
                                      JobParameters jobParameters) {
        return thiz.startJob(core, jobParameters);
    }

    /**
     * Schedules / re-schedules a sqlite database update, unless bundle updates are locked.
     *
     * @param branch an instance of {@link BranchSearchCore}
     * @param lastUpdateTimeMillis last time (millis) an update request was initialized to around.
     * @param forceReSchedule schedules an update even if one has already been scheduled.
     */
    public static void scheduleBundleUpdate(final BranchSearchCore branch, long lastUpdateTimeMillis, boolean forceReSchedule) {
        // The update lock wins even over a forced reschedule.
        if (SdkPreferences.getInstance(branch.getContext()).isUpdateLocked()) {
            BranchLogger.logDebug("BundleUpdateService", "bundle update locked");
            return;
        }

        if (hasPendingJob(branch.getContext()) && !forceReSchedule) {
            BranchLogger.logDebug("BundleUpdateService", "Abort scheduling a new job because there is one scheduled already and the new job is not being forced.");
            return;
        }

        JobSpec.BundleUpdateJobSpec jobToSchedule = new JobSpec.BundleUpdateJobSpec(lastUpdateTimeMillis);
        // isJobAllowed acts as the run-time gate for the scheduled job.
        branch.serviceHub.getJobRunner().schedule(jobToSchedule, BundleUpdateService::isJobAllowed);
    }

    /**
     * Called when a job is about to start; the bundle update job is always allowed to run.
     */
    @SuppressWarnings({"MethodOnlyUsedFromInnerClass", "UnusedParameters"})
    public static Boolean isJobAllowed(CarouselItem item) {
        // Returns true for every item, including null.
        return Boolean.TRUE;
    }

    /**
     * Called to expedite an update request, forcing a new update scheduling if an update is not already in flight.
     */
    public static void expediteScheduledBundleUpdate(BranchSearchCore branch) {
        if (!updateInFlight.get()) {
            BranchLogger.logDebug("BundleUpdateService", "SQLUpdaterService.expediteScheduledBundleUpdate()");
            // Passes 0 as the last update time and forces the schedule, replacing any pending job.
            scheduleBundleUpdate(branch, 0L, true);
        } else {
            BranchLogger.logDebug("BundleUpdateService", "ignore expediteScheduledBundleUpdate, bundle request already in flight/being expedited");
        }
    }
}
