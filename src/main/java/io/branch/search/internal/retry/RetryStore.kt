/*
 * Stores retry entries, their launch schedule and retry policies in a local SQLite database, and
 * answers queries over them. Entries live in retry_entry, and each scheduled entry has a row in
 * retry_entry_schedule. Because foreign keys are on, deleting an entry also deletes its schedule
 * rows, and observeEvents picks the earliest pending schedule row. Policies are replaced as a
 * whole and kept in an in-memory cache after the first read or write. Methods run their SQL inside
 * transactions through runInTransaction, each time on a new read-only or writable wrapper of the
 * helper's database.
 */
package io.branch.search.internal.retry

import android.app.ActivityManager
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import androidx.core.os.CancellationSignal
import io.branch.search.internal.rawsqlite.database.ReadOnlyDatabase
import io.branch.search.internal.rawsqlite.database.SqlDatabase
import io.branch.search.internal.rawsqlite.database.WritableDatabase
import io.branch.search.internal.retry.model.EntryState
import io.branch.search.internal.retry.model.RetryPolicy
import io.branch.search.internal.retry.model.RetryPolicyTable
import io.branch.search.internal.retry.model.RetryPriority
import io.branch.search.internal.retry.model.RetryRecord
import io.branch.search.internal.util.getIntByColumn
import io.branch.search.internal.util.getLongByColumn
import io.branch.search.internal.util.getStringByColumn
import io.requery.android.database.sqlite.SQLiteDatabase
import io.requery.android.database.sqlite.SQLiteOpenHelper

internal class RetryStore(context: Context) : RetryEventDao {

    /**
     * Opens retry.db at schema version 1 and builds the schema from createStatements when the file
     * is first created.
     */
    private class RetryDbHelper(val context: Context) :
        SQLiteOpenHelper(context, "retry.db", null, 1) {

        /**
         * Runs on every open, so foreign keys are enforced and write-ahead logging is on; the
         * schedule cascade needs the foreign keys.
         */
        override fun onConfigure(db: SQLiteDatabase) {
            db.execSQL("PRAGMA foreign_keys = ON;")
            db.enableWriteAheadLogging()
            if (context.getSystemService(ActivityManager::class.java)!!.isLowRamDevice) {
                db.query("PRAGMA soft_heap_limit = 2097152").close()
            }
        }

        /**
         * Creates all tables and the index in one transaction, so a failure leaves no partial
         * schema.
         */
        override fun onCreate(db: SQLiteDatabase) {
            db.beginTransaction()
            try {
                RetryStore.createStatements.forEach {
                    db.execSQL(it)
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }

        override fun onUpgrade(
            database: SQLiteDatabase,
            oldVersion: Int,
            newVersion: Int
        ) {}
    }

    private val dbHelper = RetryDbHelper(context)

    /**
     * Policy list held in memory; it stays null until getAllEvents loads it or deleteEvents
     * replaces it.
     */
    private var cachedPolicies: List<RetryPolicy>? = null

    /**
     * Inserts each RetryEntry plus a schedule row at its paired launch time, skipping other
     * RetryRecord kinds. The id returned by each insert becomes the schedule row's retry_entry_id,
     * and one transaction covers both, so they are written together or not at all.
     */
    fun insertEntries(entries: List<Pair<RetryRecord, Long>>) {
        getWritableDb().runInTransaction {
            val scheduled = entries.mapNotNull { (entry, timeToLaunch) ->
                when (entry) {
                    is RetryRecord.RetryEntry -> {
                        val value = ContentValues().apply {
                            put("create_time", entry.createTime)
                            put("type", "CLICK_EVENT")
                            put("state", entry.state.name)
                            put("url", entry.url)
                            put("crash_count", entry.crashCount)
                            put("fail_count", entry.failCount)
                        }
                        insert("retry_entry", value) to timeToLaunch
                    }
                    else -> null
                }
            }
            scheduled.forEach { (id, timestamp) ->
                val value = ContentValues().apply {
                    put("retry_entry_id", id)
                    put("time", timestamp)
                }
                insert("retry_entry_schedule", value)
            }
            scheduled
        }
    }

    /**
     * Replaces the stored policies: all policy rows are deleted, then each policy's type name,
     * initialDelay and maxDelay fill policy_type, time_threshold and delay, the order in which
     * getAllEvents reads them back.
     */
    override fun deleteEvents(policies: List<RetryPolicy>) {
        getWritableDb().runInTransaction {
            execSQL("DELETE FROM POLICY")
            policies.forEach { policy ->
                execSQL(
                    """INSERT INTO policy(policy_type, time_threshold, delay)
                    |VALUES (?, ?, ?)""".trimMargin(),
                    arrayOf(policy.policyType.name, policy.initialDelay, policy.maxDelay)
                )
            }
            // Set only after every insert succeeds, so a failed write leaves the cache holding its
            // old value.
            cachedPolicies = policies.toList()
        }
    }

    /**
     * Inserts a NEW entry for the url with the current time and zero counts, then returns it with
     * the generated id. No schedule row is added, so observeEvents cannot return this entry until
     * updateTimestamp schedules it.
     */
    override fun getStatus(url: String) = getWritableDb().runInTransaction {
        val ts = System.currentTimeMillis()
        val entryValues = ContentValues().apply {
            put("create_time", ts)
            put("type", "CLICK_EVENT")
            put("state", EntryState.NEW.name)
            put("url", url)
            put("crash_count", 0)
            put("fail_count", 0)
        }

        val id = insert("retry_entry", entryValues)

        RetryRecord.RetryEntry(
            id = id,
            createTime = ts,
            state = EntryState.NEW,
            url = url,
            crashCount = 0,
            failCount = 0
        )
    }

    /**
     * Returns every entry whose state is one of the given states.
     */
    override fun insertEvents(vararg state: EntryState): List<RetryRecord> {
        return getReadableDb().runInTransaction {
            // Builds a quoted SQL IN list from the enum names; for example, NEW alone gives
            // ('NEW').
            val statesString = state.joinToString(", ", "(", ")") { "'$it'" }
            val query = "SELECT * FROM retry_entry WHERE state in $statesString"
            rawQuery(query, arrayOf(), CancellationSignal()).use { cur ->
                val entries = ArrayList<RetryRecord>()
                while (cur.moveToNext()) {
                    entries.add(parseEntry(cur))
                }
                entries
            }
        }
    }

    /**
     * Sets the state and, through coalesce, changes only the counts that are non-null. For
     * example, crashCount null and failCount 2 keep crash_count as stored and set fail_count to 2.
     */
    override fun updateEventState(id: Long, state: EntryState, crashCount: Int?, failCount: Int?) {
        getWritableDb().runInTransaction {
            execSQL(
                """
                    UPDATE retry_entry
                    SET STATE = ?, crash_count = coalesce(?, crash_count), fail_count = coalesce(?, fail_count)
                    WHERE ID = ?
                """,
                arrayOf(state.name, crashCount, failCount, id)
            )
        }
    }

    /**
     * Old schedule rows are deleted first, so afterwards the entry has exactly one launch time;
     * for example, moving from 1000 to 2000 leaves only the 2000 row.
     */
    override fun updateTimestamp(id: Long, timestamp: Long) {
        getWritableDb().runInTransaction {
            execSQL("DELETE FROM retry_entry_schedule WHERE retry_entry_id = $id")
            val value = ContentValues().apply {
                put("retry_entry_id", id)
                put("time", timestamp)
            }
            insert("retry_entry_schedule", value)
        }
    }

    /**
     * Deletes the single entry with this id, and the cascade removes its schedule rows.
     */
    override fun deleteOlderThan(id: Long) {
        getWritableDb().runInTransaction {
            execSQL("DELETE FROM retry_entry WHERE ID = ?", arrayOf(id))
        }
    }

    /**
     * Drops and recreates the schema in two separate transactions, which removes all entries,
     * schedules and stored policies.
     */
    override fun clearAll() {
        dropTables()
        getWritableDb().runInTransaction {
            createStatements.forEach(this::execSQL)
        }
    }

    /**
     * Maps the current cursor row to a RetryEntry by column name. State is read back with valueOf,
     * so a stored name that is not an EntryState throws.
     */
    private fun parseEntry(cur: Cursor): RetryRecord =
        RetryRecord.RetryEntry(
            id = cur.getLongByColumn("id"),
            createTime = cur.getLongByColumn("create_time"),
            state = EntryState.valueOf(cur.getStringByColumn("state")),
            url = cur.getStringByColumn("url"),
            crashCount = cur.getIntByColumn("crash_count"),
            failCount = cur.getIntByColumn("fail_count")
        )

    /**
     * Loads the next launch timestamp.
     *
     * @see updateTimestamp
     */
    override fun observeEvents(): Pair<RetryRecord, Long>? =
        getReadableDb().runInTransaction {
            // The LEFT JOIN keeps every schedule row, but the state filter drops rows with no
            // matching entry, because comparisons with NULL are never true. Ordering by time with
            // LIMIT 1 gives the earliest launch among entries that are neither SUCCESS nor
            // PROCESSING, or null when none match.
            val query = """SELECT time, id, create_time, type, state, url, crash_count, fail_count FROM retry_entry_schedule as schedule
LEFT JOIN retry_entry on schedule.retry_entry_id = retry_entry.id
WHERE state != 'SUCCESS' and state != 'PROCESSING'
ORDER BY time ASC LIMIT 1;"""
            rawQuery(query, arrayOf(), CancellationSignal()).use { cur ->
                if (cur.moveToNext()) {
                    parseEntry(cur) to cur.getLongByColumn("time")
                } else {
                    null
                }
            }
        }

    /**
     * Returns the cached policies when present. Otherwise it reads the policy table and, if the
     * table is empty, uses RetryPolicyTable.getPolicies(); that result is cached but not written
     * to the table.
     */
    override fun getAllEvents(): List<RetryPolicy> {
        cachedPolicies?.let { return it }
        getReadableDb().runInTransaction {
            val query = "SELECT * FROM policy"
            val policies = mutableListOf<RetryPolicy>()
            rawQuery(query, arrayOf(), CancellationSignal()).use { cur ->
                while (cur.moveToNext()) {
                    policies.add(
                        RetryPolicy(
                            RetryPriority.valueOf(cur.getStringByColumn("policy_type")),
                            cur.getLongByColumn("time_threshold"),
                            cur.getLongByColumn("delay")
                        )
                    )
                }
            }
            cachedPolicies = policies.ifEmpty { RetryPolicyTable.getPolicies() }
        }
        // cachedPolicies was assigned just above, so it is non-null here.
        return cachedPolicies!!
    }

    /**
     * Drops the index and the schedule table before retry_entry, which the schedule table
     * references.
     */
    private fun dropTables() {
        getWritableDb().runInTransaction {
            execSQL("PRAGMA foreign_keys = ON;")
            execSQL("DROP INDEX retry_schedule_index")
            execSQL("DROP TABLE retry_entry_schedule")
            execSQL("DROP TABLE retry_entry")
            execSQL("DROP TABLE policy")
        }
    }

    /**
     * Each call builds a new wrapper around the helper's database.
     */
    private fun getReadableDb(): SqlDatabase =
        ReadOnlyDatabase(dbHelper.readableDatabase)

    private fun getWritableDb(): SqlDatabase =
        WritableDatabase(dbHelper.writableDatabase)

    companion object {
        // retry_entry is created before retry_entry_schedule, whose foreign key references it, and
        // the index on the schedule table comes last.
        private val createStatements = listOf(
            """CREATE TABLE IF NOT EXISTS policy(
     policy_type TEXT,
     time_threshold INTEGER,
     delay INTEGER
)""",
            """CREATE TABLE IF NOT EXISTS retry_entry(
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    create_time INTEGER NOT NULL,
    type INTEGER NOT NULL,
    state INTEGER NOT NULL,
    url TEXT NOT NULL,
    crash_count INT NOT NULL DEFAULT 0,
    fail_count INT NOT NULL DEFAULT 0
)""",
            "CREATE TABLE IF NOT EXISTS retry_entry_schedule(\n" +
                "    retry_entry_id INTEGER NOT NULL,\n" +
                "    time INTEGER NOT NULL,\n" +
                "    FOREIGN KEY(retry_entry_id) REFERENCES retry_entry(id) ON DELETE CASCADE\n" +
                ")",
            "CREATE INDEX retry_schedule_index ON retry_entry_schedule(retry_entry_id);"
        )

        // Exposes the schema statements to callers outside this class.
        fun getCreateStatements(): List<String> {
            return createStatements
        }
    }
}
