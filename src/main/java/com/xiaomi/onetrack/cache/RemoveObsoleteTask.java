/*
 * Periodically deletes cached events whose timestamp is below the cutoff from
 * TimeUtil.getTimeBeforeDays(7). Each run locks on the shared helper, checks for matching rows and
 * deletes them, then lowers the shared event count, reloads the size from the file and reschedules
 * the size check. It is first posted one second after the manager is built and then reposts itself
 * every 24 hours, whatever the outcome.
 */
package com.xiaomi.onetrack.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xiaomi.onetrack.cache.CacheRunnableManager.CacheDbHelper;
import com.xiaomi.onetrack.task.TaskScheduler;
import com.xiaomi.onetrack.util.CursorUtil;
import com.xiaomi.onetrack.util.LogUtil;
import com.xiaomi.onetrack.util.TimeUtil;

class RemoveObsoleteTask implements Runnable {
    final CacheRunnableManager manager;

    public RemoveObsoleteTask(CacheRunnableManager m) {
        this.manager = m;
    }

    @Override
    public void run() {
        LogUtil.debug("CacheRunnableManager", "removeObsoleteEvent start");
        // Skips the database when the helper is missing or the counter shows no rows; the daily
        // repost below still happens.
        if (CacheRunnableManager.getDbHelper() != null && CacheRunnableManager.getEventCountRef().get() > 0) {
            synchronized (CacheRunnableManager.getDbHelper()) {
                Cursor cursor = null;
                try {
                    SQLiteDatabase db = CacheRunnableManager.getDbHelper().getWritableDatabase();
                    String orderBy = CacheDbHelper.COL_TIMESTAMP + " ASC";
                    // Matches rows with a timestamp below the cutoff; the delete uses the same
                    // clause and argument.
                    String whereGreaterThanTime = CacheDbHelper.COL_TIMESTAMP + " < ? ";
                    String whereArgs = Long.toString(TimeUtil.getTimeBeforeDays(7));
                    cursor = db.query(CacheDbHelper.TABLE_EVENTS, null, whereGreaterThanTime, new String[] { whereArgs }, null, null, orderBy);
                    // The query only shows whether any old row exists; the delete returns the
                    // actual number removed, which is subtracted from the shared count.
                    if (cursor.getCount() != 0) {
                        int count = db.delete(CacheDbHelper.TABLE_EVENTS, whereGreaterThanTime, new String[] { whereArgs });
                        if (count > 0) {
                            LogUtil.debug("CacheRunnableManager", "*** delete obsolete record success, remains=" + CacheRunnableManager.getEventCountRef().addAndGet(-count));
                            long dbFileSize = CacheRunnableManager.getDatabaseFileSize();
                            CacheRunnableManager.getDbSizeRef().set(dbFileSize);
                            CacheRunnableManager.rescheduleOversizeCheck();
                        } else {
                            LogUtil.debug("CacheRunnableManager", "*** delete obsolete record failed, remains=" + CacheRunnableManager.getEventCountRef().get());
                        }
                    } else {
                        LogUtil.debug("CacheRunnableManager", "no obsolete record, remains=" + CacheRunnableManager.getEventCountRef().get());
                    }
                } catch (Exception e) {
                    LogUtil.error("CacheRunnableManager", "remove obsolete events failed with " + e);
                } finally {
                    CursorUtil.closeQuietly(cursor);
                }
            }
        } else {
            LogUtil.debug("CacheRunnableManager", "dbFileSize:" + CacheRunnableManager.getDbSizeRef() + ",<10M or DBHelper is null" + CacheRunnableManager.getDbHelper() + ", return removeObsolete");
        }

        long delay = 24 * 60 * 60 * 1000L;
        // Reposts this same instance, so the cleanup repeats for as long as TaskScheduler runs it.
        TaskScheduler.executeDelayed(this, delay);
    }
}
