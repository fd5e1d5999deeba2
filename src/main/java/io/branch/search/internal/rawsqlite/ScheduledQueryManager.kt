/*
 * Runs the SQL queries stored in the scheduled_queries table of every open raw SQLite database,
 * using the same SQL with device-resolved bindings throughout. scheduleHourly registers a periodic
 * job, and executeScheduledQueries performs one pass: for each database it reads the queries in
 * weight order as transaction groups, checks the first query's should-execute query, runs the
 * group's queries in one transaction, then writes execution records in a second transaction. A
 * single errors list is passed to every helper; it collects error pings from gating checks, group
 * failures and record inserts. At the end, one of those pings is picked at random, logged to
 * analytics and scheduled.
 */
package io.branch.search.internal.rawsqlite

import android.content.ContentValues
import io.branch.search.internal.BranchSearchCore
import io.branch.search.internal.analytics.AnalyticsLog
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.rawsqlite.accum.PendingPingRowMapper
import io.branch.search.internal.rawsqlite.accum.ScheduledQueryMapper
import io.branch.search.internal.rawsqlite.accum.booleanMapper
import io.branch.search.internal.services.JobIdGenerator
import io.branch.search.internal.services.JobSpec
import io.branch.search.internal.util.DelayedExecutor
import io.requery.android.database.sqlite.SQLiteDatabase
import kotlin.random.Random

/** A scheduled query manager.
 *
 * @property branch: branch core api for a public search instance.
 * @property state: the raw sqlite manager of all public sqlite instances for a search instance.
 */
internal class ScheduledQueryManager(
    private val branch: BranchSearchCore,
    private val state: RawSqliteState
) {
    /**
     * Schedules the job for executing scheduled queries every hour.
     */
    fun scheduleHourly() {
        // one hour
        val job = JobSpec.ScheduledQueryJobSpec(minLatency = 3600000L)
        // The callback's result is true only when scheduleJob returns null for this job's id.
        branch.getLocalInterface().branchServiceManager.schedule(job) {
            scheduleJob(job.jobId) == null
        }
    }

    /**
     * Executes the scheduled queries from all public search instances.
     */
    fun executeScheduledQueries() {
        // All work runs inside the delayed block, and the cancellationSignal it receives is passed
        // to each cursor query in the group loop; the delay comes from
        // sessionStatus.scheduled_queries_timeout.
        DelayedExecutor.runAfterDelay(
            delay = branch.sessionStatus.scheduled_queries_timeout,
            block = { cancellationSignal ->
                val errors = mutableListOf<JobSpec.ErrorPingJobSpec>()

                for (dbWrapper in state.openDbs) {
                    val db = dbWrapper.mHelper.readableDatabase

                    // Rows are ordered by the lowest weight in their group, then group id, then
                    // weight. For example, group 7 with weights 5 and 9 sorts before an ungrouped
                    // query of weight 6, because its lowest weight is 5.
                    val rows: List<ScheduledQueryTransactionGroup> =
                        db.queryAll(
                            ScheduledQuerySql.sql,
                            null, /* bindings */
                            BindingResolver.DeviceBindingResolver(),
                            ScheduledQueryMapper(),
                            cancellationSignal
                        )

                    for (transactionGroup in rows) {
                        // This is a var because a failure replaces it with the list from
                        // buildRecords.
                        var records = mutableListOf<ScheduledQueryExecutionRecord>()
                        // This is set before each query runs, so when the transaction fails it
                        // names the query that was being attempted.
                        var errorQueryId = -1 // -1 until a query is attempted.
                        // This keeps the duration of the last query that succeeded; buildRecords
                        // reuses it as the failing query's duration, and it stays -1 if the first
                        // query fails.
                        var lastDuration: Long = -1

                        // Only the group's first query is checked, and its answer decides for the
                        // whole group. An empty group or a check that throws skips the group, and
                        // no records are written for it.
                        if (shouldExecuteFirst(transactionGroup, dbWrapper.mHelper.readableDatabase, errors)) {
                            // The value returned here is treated as the group's failure, and null
                            // means every query in the group ran.
                            val error = state.runInTransaction(dbWrapper.cannonicalName) { db ->
                                for (scheduledQuery in transactionGroup.scheduledQueries) {
                                    val startTimeStamp = System.currentTimeMillis()

                                    errorQueryId = scheduledQuery.query_id

                                    // Each row that PendingPingRowMapper produces is scheduled at
                                    // once as a ping job with a fresh id. This happens before the
                                    // rest of the group runs, so later failures in the group do
                                    // not stop those pings.
                                    if (scheduledQuery.uses_cursor) {
                                        for (returnedRow in db.queryAll(
                                            scheduledQuery.query,
                                            scheduledQuery.bindings,
                                            BindingResolver.DeviceBindingResolver(),
                                            PendingPingRowMapper(scheduledQuery.query_id),
                                            cancellationSignal
                                        )) {
                                            branch.getLocalInterface().branchServiceManager.schedule(
                                                JobSpec.PingJobSpec(
                                                    JobIdGenerator.nextId(),
                                                    returnedRow
                                                )
                                            )
                                        }
                                    } else {
                                        // Queries without a cursor are executed only for their
                                        // effect, using the same device-resolved bindings.
                                        db.execSQL(
                                            scheduledQuery.query,
                                            BindingResolver.DeviceBindingResolver().resolveBindings(
                                                scheduledQuery.bindings
                                            )
                                        )
                                    }

                                    val endTimeStamp = System.currentTimeMillis()
                                    val duration = endTimeStamp - startTimeStamp

                                    // query successfully executed, so null for error.
                                    lastDuration = duration
                                    // The record's timestamp is read again after endTimeStamp, so
                                    // it can be a few milliseconds later than the end time used
                                    // for the duration.
                                    records.add(
                                        ScheduledQueryExecutionRecord(
                                            scheduledQuery.query_id, System.currentTimeMillis(), duration, null
                                        )
                                    )
                                }
                            }

                            // A failure logs the database name, queues an error ping, and rewrites
                            // the records so each of them carries the exception's class name.
                            if (error != null) {
                                BranchLogger.logError(
                                    LogCategory.ScheduledJobRuns, "customTransaction ${dbWrapper.cannonicalName}", error
                                )

                                errors.add(
                                    JobSpec.ErrorPingJobSpec(
                                        branch.sessionStatus,
                                        errorQueryId,
                                        System.currentTimeMillis(),
                                        error
                                    )
                                )
                                // mark every record of the group with the error and add one for the failing query.
                                records = buildRecords(records, errorQueryId, lastDuration, error::class.java.simpleName)
                            }

                            // After all queries in a group are attempted, log the executions.
                            state.runInTransaction(dbWrapper.cannonicalName) { db ->
                                for (execution in records) {
                                    // Records are inserted in their own transaction, separate from
                                    // the group's queries. insertExecutionRecord catches its own
                                    // exceptions, so one failed insert does not stop the others.
                                    insertExecutionRecord(db, execution, errors)
                                }
                            }
                        }
                    }
                }

                // log one randomly chosen scheduled query error in analytics.
                if (errors.isNotEmpty()) {
                    // Only one of the collected pings, chosen with a time-seeded Random, is logged
                    // to analytics and sent. Errors from shouldExecute and insertExecutionRecord
                    // were already logged to analytics when they were added.
                    val error = errors.random(Random(System.currentTimeMillis()))
                    val queryIdString = error.errorId.toString()

                    AnalyticsLog.log("ScheduledQueryManager.executeScheduledQueries",
                        null, error.exception,
                        mapOf("query_id" to queryIdString))

                    branch.getLocalInterface().branchServiceManager.schedule(error)
                }
            }
        )
    }

    /**
     * Returns false for a group with no queries; otherwise the group's first query alone decides
     * whether the group runs.
     */
    private fun shouldExecuteFirst(
        scheduledQueryTransactionGroup: ScheduledQueryTransactionGroup,
        db: SQLiteDatabase,
        errors: MutableList<JobSpec.ErrorPingJobSpec>
    ): Boolean {
        val firstQuery = scheduledQueryTransactionGroup.scheduledQueries.getOrNull(0)
            ?: return false
        return shouldExecute(firstQuery, db, errors)
    }

    /**
     * The gating query runs on the database the caller passes in, without a cancellation signal,
     * and booleanMapper turns its rows into the answer. Any exception counts as "do not execute",
     * after it is logged to analytics and added to errors.
     */
    private fun shouldExecute(
        scheduledQuery: ScheduledQuery,
        db: SQLiteDatabase,
        errors: MutableList<JobSpec.ErrorPingJobSpec>
    ): Boolean {
        return try {
            db.queryAll(
                scheduledQuery.should_execute_now_query,
                scheduledQuery.should_execute_now_query_bindings,
                BindingResolver.DeviceBindingResolver(),
                booleanMapper
            )
        } catch (e: Exception) {
            val queryIdString = scheduledQuery.query_id.toString()

            AnalyticsLog.log("ScheduledQueryManager.shouldExecute",
                null, e,
                mapOf("query_id" to queryIdString))

            errors.add(
                JobSpec.ErrorPingJobSpec(
                    branch.sessionStatus, scheduledQuery.query_id, System.currentTimeMillis(), e
                )
            )
            false
        }
    }

    /**
     * Copies each successful record with errorMessage set, then appends a record for the failing
     * query stamped with the current time. For example, if query 4 takes 10 ms, query 5 takes 12
     * ms and query 6 throws, the result is 4, 5 and 6, all carrying the class name, with 6 given
     * duration 12.
     */
    private fun buildRecords(
        records: MutableList<ScheduledQueryExecutionRecord>,
        queryId: Int,
        duration: Long,
        errorMessage: String?
    ): MutableList<ScheduledQueryExecutionRecord> {
        val updatedRecords = mutableListOf<ScheduledQueryExecutionRecord>()
        for (record in records) {
            updatedRecords.add(ScheduledQueryExecutionRecord(
                record.query_id, record.timestamp, record.duration, errorMessage
            ))
        }

        updatedRecords.add(
            ScheduledQueryExecutionRecord(
                queryId, System.currentTimeMillis(), duration, errorMessage
            )
        )

        return updatedRecords
    }

    /**
     * Stores one record as a row in scheduled_query_execution_history, with a null error stored as
     * SQL NULL. Any exception is logged and turned into an error ping instead of ending the pass.
     */
    private fun insertExecutionRecord(
        db: SQLiteDatabase,
        execution: ScheduledQueryExecutionRecord,
        errors: MutableList<JobSpec.ErrorPingJobSpec>
    ) {
        try {
            val values = ContentValues()
            values.put("query_id", execution.query_id)
            values.put("timestamp", execution.timestamp)
            values.put("duration", execution.duration)
            values.put("error", execution.error)

            db.insert("scheduled_query_execution_history", null, values)
        } catch (e: Exception) {
            val queryIdString = execution.query_id.toString()

            AnalyticsLog.log("ScheduledQueryManager.recordScheduledQueryExecution",
                null, e,
                mapOf("query_id" to queryIdString))

            errors.add(
                JobSpec.ErrorPingJobSpec(branch.sessionStatus, execution.query_id, System.currentTimeMillis(), e)
            )
        }
    }

    companion object
}
