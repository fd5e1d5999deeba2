/*
 * Feeds a consumer with fresh reads of one table: whenever Room's invalidation tracker reports the
 * table changed, or flush is called, the read function runs on the worker executor and its list
 * goes to the current listener. The listener field and the observer registration are guarded by
 * the tableObserver lock. setListener must come before any change can be delivered, and close
 * removes the observer and clears the listener.
 */
package io.branch.search.internal.sqlite

import android.annotation.SuppressLint
import android.database.SQLException
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import io.branch.search.internal.analytics.alog
import io.branch.search.internal.threading.WorkerThreadExecutor

internal class SyncObservableProvider(
    private val roomDatabase: RoomDatabase,
    tableName: String,
    private val readMethod: () -> List<Any>,
    private val runner: WorkerThreadExecutor
) : TableWriter {

    @Volatile
    private var listener : BatchConsumer? = null
    private val tableObserver = TableObserver(tableName)

    override fun flush() {
        dispatchRead()
    }

    override fun setListener(observer: BatchConsumer?) {

        // Only a listener set while none was present triggers registration; replacing one listener
        // with another keeps the observer already added, and a null listener registers nothing
        // because registerObserver checks it.
        val needsToObserve : Boolean
        synchronized(tableObserver) {
            needsToObserve = this.listener == null
            this.listener = observer
        }

        if (needsToObserve) {
            registerObserver()
        }
    }

    /**
     * Registers the table observer, retrying up to three times with a growing delay
     * when the invalidation tracker rejects it.
     */
    @Throws(InterruptedException::class)
    @SuppressLint("RestrictedApi")
    fun registerObserver() {
        // At most three attempts, sleeping backoffDelay(i) after failure i: 0 ms, then 200 ms,
        // then 400 ms; after the third failure the method returns without registering.
        for (i in 0..2) {
            try {
                synchronized(tableObserver) {
                    if (listener != null) {
                        val tracker = roomDatabase.invalidationTracker
                        tracker.addObserver(tableObserver)
                    }
                }
                break
            } catch (ex: IllegalArgumentException) {
                "SyncObservableProvider.getObservable".alog(ex)
                val sleepDuration = backoffDelay(i)
                "SyncObservableProvider.getObservable".alog("Retrying with delay: $sleepDuration")
                Thread.sleep(sleepDuration)
            }
        }
    }

    private fun dispatchRead()= runner.execute { deliverValues(this) }

    override fun close() {
        synchronized(tableObserver) {
            roomDatabase.invalidationTracker.removeObserver(tableObserver)
            listener = null
        }
    }

    internal inner class TableObserver(tableName: String) :
        InvalidationTracker.Observer(tableName) {

        override fun onInvalidated(tables: Set<String>) {
            onTablesInvalidated(this@SyncObservableProvider)
        }
    }

    companion object {
        private fun onTablesInvalidated(provider: SyncObservableProvider) {
            provider.dispatchRead()
        }

        /**
         * Runs on the worker thread; an SQLException is logged and that delivery dropped, and with
         * a null listener the safe call skips the read entirely.
         */
        private fun deliverValues(provider: SyncObservableProvider) {
            try {
                provider.listener?.accept(provider.readMethod())
            } catch (ex: SQLException) {
                "SyncObservableProvider.getObservable".alog(ex)
            }

        }

        fun backoffDelay(previousRetryCount: Int): Long = 200L * previousRetryCount
    }

}
