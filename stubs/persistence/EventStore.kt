// Small replacement for Firebase datatransport's SQLite event store (not served): loads pending events,
// deletes and counts dropped ones.
package persistence

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.store.Transformer
import synchronization.CriticalSection
import android.database.sqlite.SQLiteOpenHelper
import health.DropReason
import transport.BackendEntry
import transport.TransportEvent
import android.content.ContentValues

class EventStore(private val helper: SQLiteOpenHelper, val config: Config) {
    class Config(val loadBatchSize: Int, val retentionMs: Long = 7L * 24 * 60 * 60 * 1000)

    /** The wall clock the store stamps and expires events by. */
    val clock = Clock { System.currentTimeMillis() }

    fun interface Clock {
        fun now(): Long
    }

    fun getDatabase(): SQLiteDatabase = helper.writableDatabase

    fun database(): SQLiteDatabase = getDatabase()

    /** Stores the event for its context; gives the new row id. */
    fun persist(context: BackendEntry, event: TransportEvent): Long {
        val values = ContentValues()
        values.put("backend_name", context.backendName)
        values.put("priority", context.priority.ordinal)
        values.put("payload", event.payload)
        values.put("timestamp_ms", event.timestampMs)
        return getDatabase().insert("events", null, values)
    }

    /** Runs the section (a CriticalSection) in one transaction. */
    fun runGuarded(section: Any): Any? {
        val database = getDatabase()
        database.beginTransaction()
        try {
            val result = (section as CriticalSection).execute()
            database.setTransactionSuccessful()
            return result
        } finally {
            database.endTransaction()
        }
    }

    fun recordDrop(count: Int, reason: DropReason, logSource: String) = recordDropped(count.toLong(), reason, logSource)

    fun loadEvents(database: SQLiteDatabase, context: BackendEntry, limit: Int): MutableList<Any?> {
        val events = ArrayList<Any?>()
        database.query(
            "events", arrayOf("_id", "payload"), "backend_name = ? and priority = ?",
            arrayOf(context.backendName, context.priority.ordinal.toString()), null, null, null, limit.toString()
        ).use { cursor ->
            while (cursor.moveToNext()) {
                events.add(PersistedEvent(cursor.getLong(0), context, PersistedEvent.Event(cursor.getString(1))))
            }
        }
        return events
    }

    fun recordDropped(count: Long, reason: DropReason, logSource: String) {
        getDatabase().execSQL(
            "INSERT OR REPLACE INTO log_event_dropped (log_source, reason, events_dropped_count) VALUES (?, ?, " +
                "COALESCE((SELECT events_dropped_count FROM log_event_dropped WHERE log_source = ? AND reason = ?), 0) + ?)",
            arrayOf<Any>(logSource, reason.ordinal, logSource, reason.ordinal, count)
        )
    }

    companion object {
        /** Hands the cursor to the reader (a Transformer) and closes it afterwards. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun readCursor(cursor: Cursor, reader: Any): Any? = cursor.use { (reader as Transformer<Any, Any?>).transform(it) }

        /** "(1,2,3)" for the ids of the given events or ids. */
        @JvmStatic
        fun toInClause(events: Iterable<*>): String =
            events.joinToString(",", "(", ")") { (it as? PersistedEvent)?.id?.toString() ?: it.toString() }
    }
}
