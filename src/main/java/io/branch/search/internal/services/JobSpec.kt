/*
 * Describes each kind of background job and turns it into a JobInfo for JobScheduler. toJobInfo
 * passes a builder bound to the job id and service class through the subclass's configure, builds
 * it, and then writes the resulting settings into the built job's extras bundle. rescheduleJob
 * later reads those stored settings back to rebuild the job. When the DeferralMode is Offline, it
 * instead takes the latency and backoff from that mode and marks the job deferred. A job therefore
 * has to come from toJobInfo before rescheduleJob can reuse its stored settings.
 */
package io.branch.search.internal.services

import android.app.job.JobInfo
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import io.branch.search.internal.RemoteConfiguration
import io.branch.search.internal.offlinemode.DeferralMode
import io.branch.search.internal.rawsqlite.AggregateAnalyticsQueryResult
import io.branch.search.internal.rawsqlite.BindingResolver
import io.branch.search.internal.rawsqlite.BundleUpdateService

/**
 * Class for the specifications of an Android JobScheduler stored work,
 * and encapsulation of information required to build a [JobInfo].
 *
 * @param jobId the job id.
 * @param serviceClass the service type to launch work within.
 */
internal sealed class JobSpec(
        val jobId: Int,
        private val serviceClass: Class<*>
) {

    /**
     * Takes a WorkerType and stores only its numeric id.
     */
    constructor(jobType: WorkerType, serviceClass: Class<*>) : this(jobType.id, serviceClass)

    /**
     * These helpers work on any JobInfo, without needing a JobSpec instance.
     */
    companion object {
        /** @return the charging requirement stored in the job's extras. */
        fun isCharging(job: JobInfo): Boolean {
            // Reads the flag that toJobInfo saved in the extras, so it reflects the settings
            // captured when the job was first built.
            return job.extras.getRequiresCharging()
        }

        /**
         * Rebuilds [job] so it can be scheduled again. While offline, the delay and backoff
         * come from [status]; otherwise the settings stored in the job's extras are reused.
         */
        fun rescheduleJob(job: JobInfo, status: DeferralMode): JobInfo = if (status is DeferralMode.Offline) {
            // Offline jobs drop the charging requirement and call buildDeferral twice, once for
            // each half of the pair: the first is the backoff delay and the second is the backoff
            // policy.
            job.createBuilder(
                    minLatency = status.delayFor(job.id),
                    requiresCharging = false,
                    initialBackoffMillis = status.buildDeferral(job.id).first,
                    backoffPolicy = status.buildDeferral(job.id).second
            ) { extras ->
                extras.putDeferred(true)
            }.build()
        } else {
            // The remaining wait is the stored expected start minus now, floored at zero. For
            // example, an expected start of 10_000 with now at 4_000 gives 6_000. If now is
            // already 12_000, the result is 0, so the rebuilt job may run at once.
            val minLatency = (job.extras.getExpectedStartTime() - System.currentTimeMillis()).coerceAtLeast(0L)
            val requiresCharging = job.extras.getRequiresCharging()
            val overrideDeadline = job.extras.getOverrideDeadline()
            val intervalMillis = job.extras.getIntervalMillis()
            val backoffPolicy = job.extras.getBackoffPolicy()
            val initialBackoffMillis = job.extras.getInitialBackoffMillis()
            val persisted = job.extras.isPersisted()
            // The arguments are passed by position, so their order must match createBuilder's
            // parameter order; the deferred flag is cleared here.
            job.createBuilder(
                    minLatency,
                    requiresCharging,
                    overrideDeadline,
                    intervalMillis,
                    initialBackoffMillis,
                    backoffPolicy,
                    persisted
            ) { extras ->
                extras.putDeferred(false)
            }.build()
        }
    }

    /**
     * Each subclass adds its own constraints to the builder; toJobInfo then builds and returns
     * what this function hands back.
     */
    abstract fun configure(builder: JobInfo.Builder): JobInfo.Builder

    fun toJobInfo(context: Context): JobInfo {
        // The ComponentName ties the job to the service class inside this app's package.
        val builder = configure(JobInfo.Builder(jobId, ComponentName(context, serviceClass)))
        val info = builder.build()
        val extras = info.extras
        // Storing the absolute start time lets rescheduleJob work out how much of the original
        // delay is still left.
        extras.putExpectedStartTime(System.currentTimeMillis() + info.minLatencyMillis)
        extras.putRequiresCharging(info.isRequireCharging)
        extras.putOverrideDeadline(info.maxExecutionDelayMillis)
        extras.putPeriodic(info.isPeriodic)
        extras.putIntervalMillis(info.intervalMillis)
        extras.putDeferred(info.isDeferred())
        extras.putBackoffPolicy(info.backoffPolicy)
        extras.putInitialBackoffMillis(info.initialBackoffMillis)
        extras.putRequiresBatteryNotLow(info.isRequireBatteryNotLow)
        extras.putPersisted(info.isPersisted)

        return info
    }

    /**
     * Pings are created from the results of an [AggregateAnalyticsQuery]. So,
     * we'll define the specification of the job spec based on its results.
     *
     * @property queryResult the query result.
     */
    internal class PingJobSpec(jobId: Int, private val queryResult: AggregateAnalyticsQueryResult)
        : JobSpec(jobId, PingService::class.java) {

        companion object {}

        /**
         * The minimum and maximum wait come straight from the query result. Each optional
         * constraint is applied only when its column is non-null, so a null column keeps
         * JobScheduler's default for that constraint.
         */
        override fun configure(builder: JobInfo.Builder): JobInfo.Builder = builder.apply {
            this.setMinimumLatency(queryResult.min_wait_time)
            this.setOverrideDeadline(queryResult.max_wait_time)
            this.setPersisted(true)
            if (queryResult.requires_charging != null) setRequiresCharging(queryResult.requires_charging)
            if (queryResult.requires_idle_device != null) setRequiresDeviceIdle(queryResult.requires_idle_device)
            // Backoff is set only when both the delay and the policy type are present.
            if (queryResult.initial_backoff_millis != null && queryResult.back_off_type != null)
                this.setBackoffCriteria(queryResult.initial_backoff_millis, queryResult.back_off_type)
            if (queryResult.must_not_have_low_battery != null) setRequiresBatteryNotLow(queryResult.must_not_have_low_battery)
            if (queryResult.requires_storage_not_low != null) setRequiresStorageNotLow(queryResult.requires_storage_not_low)
            // If both flags are true, the network type stays
            // NETWORK_TYPE_UNMETERED.
            if (queryResult.only_on_wifi == true) this.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
            // The only_on_wifi guard stops this line from widening the unmetered requirement set
            // just above.
            if (queryResult.requires_connectivity == true && queryResult.only_on_wifi != true) setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            // PingService reads PING_STRING as the request parameters; QUERY_ID is stored as text.
            this.setExtras(PersistableBundle().apply {
                putString(PingService.PING_STRING, queryResult.params)
                putString(PingService.QUERY_ID, queryResult.query_id.toString())

                // Remember when this ping was scheduled.
                putLong(PingService.SCHEDULE_TIMESTAMP, System.currentTimeMillis())
            })
        }
    }

    internal class ScheduledQueryJobSpec(private val minLatency: Long)
        : JobSpec(WorkerType.SCHEDULED_QUERIES.id, ScheduledQueryService::class.java) {

        /**
         * ScheduledQueryService schedules this spec with 3_600_000 after each successful run.
         * Because the job id is fixed, each call schedules the same job id again rather than
         * adding a new one.
         */
        override fun configure(builder: JobInfo.Builder): JobInfo.Builder = builder.apply {
            this.setMinimumLatency(minLatency)
            this.setPersisted(true)
            this.setBackoffCriteria(30_000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
        }
    }

    internal class BundleUpdateJobSpec(private val minLatency: Long)
        : JobSpec(WorkerType.BUNDLE_UPDATE, BundleUpdateService::class.java) {

        /**
         * Bundle updates need any network and a battery that is not low; failed runs back off
         * starting from ten minutes.
         */
        override fun configure(builder: JobInfo.Builder): JobInfo.Builder = builder.apply {
            this.setMinimumLatency(minLatency)
            this.setPersisted(true)
            this.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            this.setRequiresBatteryNotLow(true)
            this.setBackoffCriteria(600_000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
        }
    }

    /**
     * Pings that report an error.
     */
    internal class ErrorPingJobSpec(
            branchRemoteConfiguration: RemoteConfiguration,
            val errorId: Int,
            private val timestamp: Long,
            val exception: Exception,
            private val bind: BindingResolver = BindingResolver.DeviceBindingResolver()
    ) : JobSpec(WorkerType.ERROR_PING, PingService::class.java) {

        private val rules: List<String>

        init {
            // The rules are read once, at construction, so later configuration changes do not
            // affect an existing spec.
            this.rules = branchRemoteConfiguration.error_ping_param_rule
        }

        /**
         * A zero override deadline lets JobScheduler run the error ping right away, even if the
         * network constraint is not yet met.
         */
        override fun configure(builder: JobInfo.Builder): JobInfo.Builder = builder.apply {
            this.setMinimumLatency(0)
            this.setOverrideDeadline(0)
            this.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            this.setBackoffCriteria(30_000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
            this.setExtras(PersistableBundle().apply {
                // The rules are resolved here, so the parameter values reflect the moment
                // toJobInfo is called.
                putString(PingService.PING_STRING, buildRuleQuery(rules, bind))
                putString(PingService.QUERY_ID, errorId.toString())
            })
        }

        /**
         * For example, errorId 7, timestamp 1000, an IOException and rule "a" resolving to "x"
         * give "type=error&id=7&timestamp=1000&error=IOException&a=x". With no resolved rules, no
         * trailing "&" is added.
         */
        fun buildRuleQuery(rules: List<String>, bind: BindingResolver): String {
            return resolveRules(bind, rules).let { paramString ->
                val timestampString = "type=error&id=$errorId&timestamp=$timestamp&error=${exception.javaClass.simpleName}"
                // The blank check leaves out the joining "&" when no rule resolved.
                if (paramString.isNotBlank()) "$timestampString&$paramString" else timestampString
            }
        }

        /**
         * Resolver failures are swallowed, and rules with no value are dropped. For example, take
         * rules a and b, where a resolves to [x, y] and b throws. The result is "a=x": only the
         * first value counts, and b disappears.
         */
        fun resolveRules(bind: BindingResolver, rules: List<String>) = rules
                .map { rule ->
                    val values = try {
                        bind.resolveBindings(rule)
                    } catch (e: Throwable) {
                        null
                    }
                    // getOrNull(0) turns both an empty result list and a failed resolution into
                    // null, so either case is filtered out.
                    Pair(rule, values?.getOrNull(0))
                }
                .filter { it.second != null }
                .joinToString("&") {
                    "${it.first}=${it.second}"
                }
    }
}
