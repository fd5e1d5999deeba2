/*
 * Trims the cache when the database file is larger than the base size by deleting about enough of
 * the oldest rows to cover the excess. It estimates how many rows to delete from the average row
 * size, collects those ids oldest first under the helper lock, and passes them to
 * CacheRunnableManager.deleteEventsSync, which updates the counters. It then asks the manager to
 * reschedule the size check, which keeps the handler loop going while the file stays large.
 */
package com.xiaomi.onetrack.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.xiaomi.onetrack.app.AppContext;
import com.xiaomi.onetrack.cache.CacheRunnableManager.CacheDbHelper;
import com.xiaomi.onetrack.util.CursorUtil;
import com.xiaomi.onetrack.util.LogUtil;

import java.io.File;
import java.util.ArrayList;

class RemoveExceededTask implements Runnable {
    public RemoveExceededTask() {
    }

    @Override
    public void run() {
        Context context = AppContext.getContext();
        File dbFile = context.getDatabasePath(CacheRunnableManager.getDbHelper().getDatabaseName());
        if (dbFile != null) {
            long dbFileSize = dbFile.length();
            Log.d(LogUtil.formatTag("CacheRunnableManager"), "check db size,removeExceededEvents->DB size is " + dbFileSize + " bytes");

            // A zero counter is refreshed from a COUNT query so the division below uses the actual
            // row count.
            if (CacheRunnableManager.getEventCountRef().get() == 0) {
                CacheRunnableManager.getEventCountRef().set(CacheRunnableManager.getCachedEventCount(CacheRunnableManager.getInstance()));
            }

            if (dbFileSize > CacheRunnableManager.getBaseSize() && CacheRunnableManager.getEventCountRef().get() > 0) {
                long exceed = dbFileSize - CacheRunnableManager.getBaseSize();
                // 一次最多清理30M
                long exceededSize = exceed > 31457280L ? 31457280L : exceed;
                // Example: a 50 MB file over a 10 MB base with 10000 rows gives 40 MB of excess
                // capped to 31457280 bytes, an average of 5242 bytes per row, and 6001 rows to
                // delete.
                long averageEventSize = dbFileSize / CacheRunnableManager.getEventCountRef().get();
                long exceededEventsCount = exceededSize / averageEventSize;
                Log.d(LogUtil.formatTag("CacheRunnableManager"), "check db size,exceededSize: " + exceededSize + ", averageEventSize: " + averageEventSize + ", exceededEventsCount: " + exceededEventsCount);

                // Returning here skips the reschedule at the end, so this run queues no further
                // check.
                if (exceededEventsCount <= 0) {
                    Log.d(LogUtil.formatTag("CacheRunnableManager"), "check db size,exceededEventsCount<=0, return");
                    return;
                }
                ArrayList<Long> ids = new ArrayList<>();
                synchronized (CacheRunnableManager.getDbHelper()) {
                    Cursor cursor = null;
                    try {
                        SQLiteDatabase db = CacheRunnableManager.getDbHelper().getWritableDatabase();
                        // Selects only the ids of the oldest rows, limited to the estimated count.
                        cursor = db.query(CacheDbHelper.TABLE_EVENTS,
                                new String[]{CacheDbHelper.COL_ID},
                                null,
                                null,
                                null,
                                null,
                                CacheDbHelper.COL_TIMESTAMP + " ASC",
                                String.valueOf(exceededEventsCount));
                        int idIndex = cursor.getColumnIndex(CacheDbHelper.COL_ID);
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(idIndex);
                            ids.add(id);
                        }
                    } catch (Exception e) {
                        LogUtil.error("CacheRunnableManager", "get exceeded ids error, ", e);
                    } finally {
                        CursorUtil.closeQuietly(cursor);
                    }
                }
                Log.d(LogUtil.formatTag("CacheRunnableManager"), "check db size,id size is " + ids.size());
                // deleteEventsSync takes the helper lock again for the delete; an empty list
                // deletes nothing and returns 0.
                CacheRunnableManager.deleteEventsSync(ids);
            }
            CacheRunnableManager.rescheduleOversizeCheck();
        } else {
            Log.e(LogUtil.formatTag("CacheRunnableManager"), "check db size,dbFile is null!");
        }
    }
}
