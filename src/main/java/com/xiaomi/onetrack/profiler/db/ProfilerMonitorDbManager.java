/*
 * Stores per-day counts of discarded events in the memory_exceed_info table and reads them back
 * grouped by date. A single lazily created instance owns the database helper, and creating it
 * prunes rows older than the retention window. Writes and deletes synchronize on the helper
 * object, and each batch of counts is merged inside one transaction. Reads go through
 * DiscardInfoLoader on a task the caller waits on for at most ten seconds. Failures are logged and
 * become null, -1 or a skipped write instead of being thrown to callers.
 */
package com.xiaomi.onetrack.profiler.db;

import ads_mobile_sdk.MessageBuilders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteDatabase;

import com.xiaomi.onetrack.app.AppContext;
import com.xiaomi.onetrack.profiler.model.ExceedDiscardInfo;
import com.xiaomi.onetrack.util.CursorUtil;
import com.xiaomi.onetrack.util.LogUtil;
import com.xiaomi.onetrack.util.ShowCallbackTask;
import com.xiaomi.onetrack.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class ProfilerMonitorDbManager {
    private static final String TAG = "ProfilerMonitorDBManager";
    private static final int MAX_DB_BYTES = 300 * 1024;
    /**
     * Multiplied by 20, this gives the 2000-row per-date cap checked before new rows are inserted.
     */
    private static final int MAX_ROW_COUNT = 100;
    /**
     * Days of history kept; rows older than this cutoff are deleted when the instance is created.
     */
    public static final int RETENTION_DAYS = 14;
    private static final String CHARSET_NAME = "UTF-8";

    private static volatile ProfilerMonitorDbManager INSTANCE;

    /**
     * Supplies the readable and writable databases; its monitor is the lock that serializes writes
     * and deletes.
     */
    private ActionClickListener2 dbHelper;

    private ProfilerMonitorDbManager() {
        Context context = AppContext.getContext();
        dbHelper = new ActionClickListener2(context);

        // Runs once per process, because getInstance builds the object only once.
        deleteExceedInfoByDate(RETENTION_DAYS);
    }

    public static ProfilerMonitorDbManager getInstance() {
        if (INSTANCE == null) {
            //多个线程同时访问并发问题,加了synchronized与volatile双重校验锁定
            synchronized (ProfilerMonitorDbManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ProfilerMonitorDbManager();
                }
            }
        }
        return INSTANCE;
    }

    public HashMap<Integer, HashMap<String, ArrayList<ExceedDiscardInfo>>> getExceedDiscardInfo(boolean modeFlag) {
        try {
            // The loader calls back into this instance's private query; the task is handed to
            // ShowCallbackTask.execute and its result is awaited below.
            FutureTask futureTask = new FutureTask(new DiscardInfoLoader(this, modeFlag));
            ShowCallbackTask.execute(futureTask);
            // A timeout makes get throw, which is caught below, so a slow query yields null
            // instead of blocking the caller longer.
            HashMap<Integer, HashMap<String, ArrayList<ExceedDiscardInfo>>> exceedInfo = (HashMap) futureTask.get(10L, TimeUnit.SECONDS);
            if (exceedInfo != null) {
                return exceedInfo;
            }
        } catch (Exception e) {
            MessageBuilders.logException(e, new StringBuilder("getExceedDiscardMonitorInfoFromDB futureTask error: "), TAG);
        }

        // Null covers no data, a failed query and a timeout alike.
        return null;
    }

    // Lets DiscardInfoLoader reach the private query
    public static HashMap loadExceedInfo(ProfilerMonitorDbManager manager, boolean modeFlag) {
        // Returns an empty map when nothing matches; the loader maps that to null.
        return manager.queryExceedInfo(modeFlag);
    }

    private HashMap<Integer, HashMap<String, ArrayList<ExceedDiscardInfo>>> queryExceedInfo(boolean modeFlag) {
        Cursor cursor = null;
        HashMap<Integer, HashMap<String, ArrayList<ExceedDiscardInfo>>> exceedInfo = null;
        String exceedType = "";
        try {
            //处理memory_exceed_info
            exceedType = modeFlag ? "o" : "p";
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Only rows whose date is below the value TimeUtil.getDateDaysAgo(0) returns are read,
            // newest date first.
            long deleteTime = TimeUtil.getDateDaysAgo(0);
            cursor = db.query("memory_exceed_info", null, "date < ? ", new String[]{String.valueOf(deleteTime)}, null, null, "date DESC");
            exceedInfo = new HashMap<>();

            if (cursor != null && cursor.moveToFirst()) {
                int dateIndex = cursor.getColumnIndex("date");
                int appIdIndex = cursor.getColumnIndex("app_id");
                int pkgIndex = cursor.getColumnIndex("pkg");
                int eventNameIndex = cursor.getColumnIndex("event_name");
                int discardCountIndex = cursor.getColumnIndex("discard_count");
                int timestampIndex = cursor.getColumnIndex("timestamp");
                do {
                    // The indexes are the same for every row, so a missing column skips every row
                    // with a warning and leaves the map empty.
                    if (dateIndex != -1 && appIdIndex != -1 && pkgIndex != -1 && eventNameIndex != -1 && discardCountIndex != -1 && timestampIndex != -1) {
                        int date = cursor.getInt(dateIndex);
                        String appId = cursor.getString(appIdIndex);
                        String pkg = cursor.getString(pkgIndex);
                        String eventName = cursor.getString(eventNameIndex);
                        long discardCount = cursor.getLong(discardCountIndex);
                        long timestamp = cursor.getLong(timestampIndex);
                        // Builds date -> type -> list, with every row of one call under the same
                        // type key ('o' when modeFlag is true, 'p' when false). Example with
                        // modeFlag false: two rows with date D and one with date E give {D: {p:
                        // [row1, row2]}, E: {p: [row3]}}.
                        if (!exceedInfo.containsKey(date)) {
                            exceedInfo.put(date, new HashMap<>());
                        }
                        HashMap<String, ArrayList<ExceedDiscardInfo>> typeMap = exceedInfo.get(date);
                        if (!typeMap.containsKey(exceedType)) {
                            typeMap.put(exceedType, new ArrayList<>());
                        }
                        ArrayList<ExceedDiscardInfo> arrayList = typeMap.get(exceedType);
                        ExceedDiscardInfo info = new ExceedDiscardInfo(date, appId, pkg, eventName, discardCount, timestamp);
                        arrayList.add(info);
                    } else {
                        LogUtil.warn(TAG, "getExceedDiscardInfoFromDB: missing column index, skip this row");
                    }
                } while (cursor.moveToNext());
                return exceedInfo;
            } else {
                LogUtil.debug(TAG, "getExceedDiscardInfoFromDB: no data found");
            }
        } catch (SQLiteBlobTooBigException e) {
            LogUtil.error(TAG, "blob of table memory_exceed_info is too big ***", e);
            deleteAllInTable("memory_exceed_info");
            return null;
        } catch (Exception e) {
            LogUtil.error(TAG, "getExceptionInfoFromDB failed with " + e.getMessage());
            return null;
        } finally {
            // Runs on every return path, including the early returns above.
            CursorUtil.closeCursor(cursor);
        }
        return exceedInfo;
    }

    //存储丢弃事件信息到data数据库中
    public void addExceedDiscardInfo(int date, Map<String, Long> map) {
        // Adds each entry's count to the existing row for this date, or inserts a new row; keys
        // have the form appId_eventName.
        try {
            synchronized (dbHelper) {
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                database.beginTransaction();
                try {
                    long dataTotalRows = 0;
                    try {
                        // A failed count leaves 0, so the row cap is not applied to this batch.
                        dataTotalRows = DatabaseUtils.queryNumEntries(database, "memory_exceed_info", "date=?", new String[]{String.valueOf(date)});
                    } catch (Exception e) {
                        LogUtil.debug(TAG, "dataTotalRows Exception e:" + e.getMessage());
                    }
                    // Cap is 100 * 20 = 2000 rows for this date, measured once before the loop;
                    // rows inserted in this batch do not raise the measured count.
                    boolean isRowCount = (dataTotalRows >= MAX_ROW_COUNT * 20);
                    for (Map.Entry<String, Long> entry : map.entrySet()) {
                        String key = entry.getKey();
                        long exceedCount = entry.getValue();
                        // Limit 2 splits only at the first underscore: 'a1_load_done' gives appId
                        // 'a1' and eventName 'load_done'; a key with no underscore gets
                        // 'unknown_eventName'.
                        String[] keys = key.split("_", 2);
                        String appId = keys.length > 0 ? keys[0] : "unknown_appId";
                        String eventName = keys.length > 1 ? keys[1] : "unknown_eventName";
                        int oldDiscardCount = getDiscardCount(database, date, appId, eventName);
                        // -1 from getDiscardCount means no row or a failed lookup, so the insert
                        // path is taken. Example: a stored 5 plus an exceedCount of 3 writes 8.
                        if (oldDiscardCount >= 0) {
                            ContentValues val = new ContentValues();
                            val.put("discard_count", oldDiscardCount + exceedCount);
                            database.update("memory_exceed_info", val, "app_id = ? AND date = ? AND event_name = ?", new String[]{appId, String.valueOf(date), eventName});
                        } else {
                            // At the cap, new app/event pairs are dropped, but existing rows still
                            // get their counts increased above.
                            if (isRowCount) {
                                LogUtil.debug(TAG, "ExceedDiscard isRowCount over, date:" + date);
                                continue;
                            }
                            ContentValues val = new ContentValues();
                            val.put("app_id", appId);
                            val.put("date", date);
                            val.put("event_name", eventName);
                            val.put("discard_count", exceedCount);
                            // Holds the insert time; later updates leave it unchanged.
                            val.put("timestamp", System.currentTimeMillis());
                            database.insert("memory_exceed_info", null, val);
                        }
                    }
                    // Reached only if every entry was written; an exception skips it, so the
                    // transaction ends without being marked successful.
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.error(TAG, "addExceedDiscardInfoToDatabase insert error: " + e.getMessage());
                } finally {
                    CursorUtil.endTransaction(database);
                }
            }
        } catch (Exception e) {
            MessageBuilders.logException(e, new StringBuilder("addExceedDiscardInfoToDatabase error: "), TAG);
        }
    }

    public long getTotalRowCount(String tableName) {
        // -1 signals that the count could not be read.
        long size = -1;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            size = DatabaseUtils.queryNumEntries(db, tableName);
        } catch (Exception e) {
            MessageBuilders.logException(e, new StringBuilder("getTotalNumberSync error: "), TAG);
        }
        return size;
    }

    //查询丢弃计数
    private int getDiscardCount(SQLiteDatabase database, int date, String appId, String eventName) {
        // Returns the stored discard_count for one date/app/event row, or -1 when no row exists,
        // the column is missing or the query fails; only the first matching row is read.
        Cursor cursor = null;
        try {
            cursor = database.query("memory_exceed_info", new String[]{"discard_count"}, "date=? AND app_id=? AND event_name=?",
                new String[]{String.valueOf(date), appId, eventName}, null, null, null);
            if (cursor.moveToNext()) {
                int index = cursor.getColumnIndex("discard_count");
                if (index != -1) {
                    return cursor.getInt(index);
                }
                LogUtil.debug(TAG, "getColumnIndex failed: discard_count not exist");
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "getExceedDiscardInfoInDB failed: " + e.getMessage());
        } finally {
            CursorUtil.closeCursor(cursor);
        }
        return -1;
    }

    /**
     * Deletes rows whose column equals date; the column name goes into the SQL text, and only the
     * date is bound as an argument.
     */
    public void deleteDataByDate(int date, String tableName, String column) {
        synchronized (dbHelper) {
            try {
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                database.delete(tableName, column + " = ? ", new String[]{String.valueOf(date)});
                LogUtil.debug(TAG, "delete data in date " + date + " of table " + tableName);
            } catch (Exception e) {
                LogUtil.error(TAG, "deleteSingleDay failed with " + e.getMessage());
            }
        }
    }

    /**
     * Removes every row but keeps the table.
     */
    public void deleteAllInTable(String tableName) {
        synchronized (dbHelper) {
            try {
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                database.delete(tableName, null, null);
                LogUtil.debug(TAG, "delete table " + tableName);
            } catch (Exception e) {
                LogUtil.error(TAG, "deleteAllInTable failed with " + e.getMessage());
            }
        }
    }

    /**
     * The parameter is used as a day count: deleteObsoleteRecords removes rows whose date is below
     * TimeUtil.getDateDaysAgo(date).
     */
    public void deleteExceedInfoByDate(int date) {
        synchronized (dbHelper) {
            deleteObsoleteRecords("memory_exceed_info", "date", date);
        }
    }

    public class ExceedCountPair {
        long count;
        long total;
    }

    public class ExceedIndexPair {
        int count;
        int total;
    }

    /**
     * Counts matching rows first and deletes only when there are any, then logs how many rows
     * remain. With deleteDay 14, each row whose column is below TimeUtil.getDateDaysAgo(14) is
     * removed.
     */
    private void deleteObsoleteRecords(String tableName, String column, int deleteDay) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            String selection = column + " < ? ";
            long deleteTime = TimeUtil.getDateDaysAgo(deleteDay);
            String[] selectionArgs = new String[]{String.valueOf(deleteTime)};
            String[] columns = new String[]{column};
            String orderBy = column + " ASC";
            cursor = database.query(tableName, columns, selection, selectionArgs, null, null, orderBy);
            if (cursor.getCount() != 0) {
                int deleteCount = database.delete(tableName, selection, selectionArgs);
                LogUtil.debug(TAG, "*** deleted obsolete item count=" + deleteCount);
            }
            LogUtil.debug(TAG, tableName + ", after delete obsolete record remains=" + getTotalRowCount(tableName));
        } catch (Exception e) {
            LogUtil.error(TAG, "deleteMessages failed with " + e);
        } finally {
            CursorUtil.closeCursor(cursor);
        }
    }

    private void logRemainingRecords(String tableName) {
        LogUtil.debug(TAG, tableName + ", after delete record remains=" + getTotalRowCount(tableName));
    }
}
