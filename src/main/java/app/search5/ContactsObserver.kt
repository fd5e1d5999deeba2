/*
 * Debounces contact-database change notifications into one scheduled import. Every onChange
 * overload funnels into the collection form. That form cancels any still-pending task and
 * schedules a new SsmlImportTask after a delay read from preferences, so only the last change of a
 * burst triggers work. pendingUpdate holds the single outstanding future and is replaced under a
 * lock.
 */
package app.search5

import android.database.ContentObserver
import android.net.Uri
import app.search.SsmlImportTask
import app.search5.PrefsStore
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class ContactsObserver(
    val scope: CoroutineScope,
    private val prefs: PrefsStore,
    val databaseHolder: SsmlImporter
) : ContentObserver(null) {
    val tag = "SSML-ContactsObserver"
    /**
     * Has one worker thread, so scheduled imports run one after another and never overlap.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor()
    @Volatile
    private var pendingUpdate: ScheduledFuture<*>? = null

    var lastRun: Long = -1L

    override fun deliverSelfNotifications(): Boolean = true

    override fun onChange(selfChange: Boolean) = onChange(selfChange, null as Uri?, 0)
    override fun onChange(selfChange: Boolean, uri: Uri?) = onChange(selfChange, uri, 0)
    override fun onChange(selfChange: Boolean, uri: Uri?, flags: Int) =
        onChange(selfChange, uri?.let { listOf(uri) } ?: arrayListOf(), flags)

    override fun onChange(selfChange: Boolean, uris: Collection<Uri>, flags: Int) {
        L.DEBUG(tag) { "Contacts DB updated: selfChange=$selfChange, uris=[${uris.joinToString()}], flags=$flags (remaining=${pendingUpdate?.getDelay(TimeUnit.MILLISECONDS) ?: "N/A"}ms)" }


        // Cancel any pending update and schedule a new one, so a burst of changes
        // results in a single contacts update
        synchronized(this@ContactsObserver.javaClass) {

            // Read again on each change, so a new preference value applies from the next schedule;
            // the default is 15000 ms.
            val debounceDelay = prefs.prefs.getLong("contacts_content_update_debounce_delay", TimeUnit.SECONDS.toMillis(15L))


            val delayBeforeCancel = pendingUpdate?.getDelay(TimeUnit.MILLISECONDS) ?: 0
            // cancel(false) does not interrupt a task that is already running. For example,
            // changes at 0 s and 5 s with the default delay cancel the first task with 10000 ms
            // left, so the import runs once at 20 s.
            val hadPendingUpdate = pendingUpdate?.cancel(false) ?: false

            L.DEBUG(tag) { " -- ${if (hadPendingUpdate) "Cancelled (had ${delayBeforeCancel}ms remaining) and now rescheduling" else "Scheduling"} contacts update for ${debounceDelay}ms from now" }
            pendingUpdate = executor.schedule(SsmlImportTask(18, this, uris), debounceDelay, TimeUnit.MILLISECONDS)
        }
    }
}
