/*
 * Stores a job's scheduling settings in its PersistableBundle extras under fixed keys, then uses
 * them to rebuild the job. Each getter falls back to a default when its key is absent. A zero
 * expected start time is how ScheduledJobs and ServiceLock recognise a job that lacks these
 * extras. createBuilder makes a new JobInfo.Builder for the same job with the given timing, and
 * the caller can edit a copy of the extras.
 */
package io.branch.search.internal.services

import android.app.job.JobInfo
import android.os.PersistableBundle

/**
 * The scheduling settings a [JobSpec] keeps in its job's extras, so the job can be rebuilt with
 * them when it is rescheduled.
 */
private const val EXPECTED_START_TIME = "BNC_EXPECTED_START_TIME"
private const val REQUIRES_CHARGING = "BNC_REQUIRES_CHARGING"
private const val OVERRIDE_DEADLINE = "BNC_OVERRIDE_DEADLINE"
private const val INTERVAL_MILLIS = "BNC_INTERVAL_MILLIS"
private const val BACKOFF_POLICY = "BNC_BACKOFF_POLICY"
private const val INITIAL_BACKOFF_MILLIS = "BNC_INITIAL_BACKOFF_MILLIS"
private const val PERSISTED = "BNC_PERSISTED"
private const val PERIODIC = "BNC_PERIODIC"
private const val DEFERRED = "BNC_DEFERRED"
private const val REQUIRES_BATTERY_NOT_LOW = "BNC_REQUIRES_BATTERY_NOT_LOW"

internal fun PersistableBundle.putExpectedStartTime(value: Long) = putLong(EXPECTED_START_TIME, value)
/**
 * Zero is also the absent-key default, so a JobSpec that stored 0 here would look like a job
 * without these extras and be skipped on rescheduling.
 */
internal fun PersistableBundle.getExpectedStartTime(): Long = getLong(EXPECTED_START_TIME, 0L)
internal fun PersistableBundle.putRequiresCharging(value: Boolean) = putBoolean(REQUIRES_CHARGING, value)
internal fun PersistableBundle.getRequiresCharging(): Boolean = getBoolean(REQUIRES_CHARGING, false)
internal fun PersistableBundle.putOverrideDeadline(value: Long) = putLong(OVERRIDE_DEADLINE, value)
internal fun PersistableBundle.getOverrideDeadline(): Long = getLong(OVERRIDE_DEADLINE, 0L)
internal fun PersistableBundle.putIntervalMillis(value: Long) = putLong(INTERVAL_MILLIS, value)
internal fun PersistableBundle.getIntervalMillis(): Long = getLong(INTERVAL_MILLIS, 0L)
internal fun PersistableBundle.putBackoffPolicy(value: Int) = putInt(BACKOFF_POLICY, value)
/**
 * An absent policy reads as exponential and an absent initial backoff as 30 seconds, which are the
 * JobScheduler defaults.
 */
internal fun PersistableBundle.getBackoffPolicy(): Int = getInt(BACKOFF_POLICY, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
internal fun PersistableBundle.putInitialBackoffMillis(value: Long) = putLong(INITIAL_BACKOFF_MILLIS, value)
internal fun PersistableBundle.getInitialBackoffMillis(): Long = getLong(INITIAL_BACKOFF_MILLIS, 30_000L)
internal fun PersistableBundle.putPersisted(value: Boolean) = putBoolean(PERSISTED, value)
internal fun PersistableBundle.isPersisted(): Boolean = getBoolean(PERSISTED, false)
internal fun PersistableBundle.putPeriodic(value: Boolean) = putBoolean(PERIODIC, value)
internal fun PersistableBundle.putDeferred(value: Boolean) = putBoolean(DEFERRED, value)
internal fun PersistableBundle.putRequiresBatteryNotLow(value: Boolean) = putBoolean(REQUIRES_BATTERY_NOT_LOW, value)

/**
 * Reads the extras of the scheduled job itself, so a job without this key counts as not deferred.
 */
internal fun JobInfo.isDeferred(): Boolean = extras.getBoolean(DEFERRED, false)

/**
 * A builder for the same job (id, service, network) with the given timing. A positive
 * [intervalMillis] makes it periodic, otherwise it waits [minLatency]; a positive
 * [overrideDeadline] is kept. [updateExtras] gets a copy of the job's extras.
 */
internal fun JobInfo.createBuilder(
    minLatency: Long,
    requiresCharging: Boolean,
    overrideDeadline: Long = 0L,
    intervalMillis: Long = 0L,
    initialBackoffMillis: Long,
    backoffPolicy: Int,
    persisted: Boolean = isPersisted,
    updateExtras: (PersistableBundle) -> Unit
): JobInfo.Builder = JobInfo.Builder(id, service).apply {
    // With intervalMillis 3_600_000 the job repeats hourly and minLatency is ignored. With 0 or
    // less it runs once, after minLatency.
    if (intervalMillis > 0) setPeriodic(intervalMillis) else setMinimumLatency(minLatency)
    // JobInfo.Builder.build rejects a deadline on a periodic job, so a deadline is set only for
    // one-off jobs. Zero or less means no deadline.
    if (intervalMillis <= 0 && overrideDeadline > 0) setOverrideDeadline(overrideDeadline)
    setRequiresCharging(requiresCharging)
    @Suppress("DEPRECATION")
    setRequiredNetworkType(networkType)
    setBackoffCriteria(initialBackoffMillis, backoffPolicy)
    setPersisted(persisted)
    // The extras are copied before updateExtras runs, so the bundle of the original JobInfo is not
    // modified.
    setExtras(PersistableBundle(extras).also(updateExtras))
}
