/*
 * Stores URLs that still have to be fired in an SQLite table and replays them later. A
 * process-wide singleton opens the database once and keeps the row total in count, which insert
 * compares with its limit instead of querying the table. processRetryQueue walks the rows oldest
 * first and fires each URL through UrlTriggerTask. A row that succeeds is removed, and a row that
 * fails has its retryCount raised. deleteExpiredEntries prunes rows by age and trimToMaxCount
 * prunes them by total size; insert, deleteExpiredEntries and trimToMaxCount lock on the instance,
 * and the other calls do not.
 */
package com.zeus.gmc.sdk.mobileads.msa.analytics.monitorRetry;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zeus.gmc.sdk.mobileads.msa.analytics.internal.log.Logger;
import com.zeus.gmc.sdk.mobileads.msa.analytics.internal.entity.RetryEntry;
import com.zeus.gmc.sdk.mobileads.msa.analytics.internal.trigger.UrlTriggerTask;

import java.util.concurrent.atomic.AtomicLong;

public class RetryStore {

    private static final String TAG = "MonitorRetryDbHelper";
    private final static String TABLE_NAME = "ad_retry";

    private final static String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME +
            " (" +
            "_id" + " INTEGER PRIMARY KEY, " +
            "ts" + " LONG, " +
            "tagId" + " TEXT, " +
            "urlType" + " INTEGER, " +
            "retryCount" + " INTEGER, " +
            "url" + " TEXT, " +
            "ex" + " TEXT" +
            ")";

    public final static String COLUMN_ID = "_id";
    public final static String COLUMN_TS = "ts";
    public final static String COLUMN_TAG_ID = "tagId";
    public final static String COLUMN_URL_TYPE = "urlType";
    public final static String COLUMN_RETRY_COUNT = "retryCount";
    public final static String COLUMN_URL = "url";
    public final static String COLUMN_EX = "ex";
    private SQLiteDatabase database;
    /**
     * Seeded from the table in the constructor and changed only when a database call reports a row
     * added or removed, so it matches the table size as long as every write goes through this
     * class.
     */
    private AtomicLong count = new AtomicLong();

    private static volatile RetryStore instance;

    /**
     * Double-checked lazy creation: instance is volatile, so a thread that reads it as non-null
     * also sees the fully built store. Only the application context reaches the open helper.
     */
    public static RetryStore getInstance(Context context) {
        if (instance == null) {
            synchronized (RetryStore.class) {
                if (instance == null) {
                    instance = new RetryStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * A row is written only while count is below maxCount; at or above the limit nothing is
     * written and -1 is returned. database.insert returns -1 on failure, so count rises only for a
     * positive row id. Example: maxCount 100 with count 100 logs the table as full and returns -1.
     */
    public long insert(ContentValues values, int maxCount) {
        synchronized (this) {
            Logger.d(TAG, "insert");
            long insetCount = -1;
            if (count.get() < maxCount) {
                try {
                    insetCount = database.insert(TABLE_NAME, null, values);
                } catch (Exception e) {
                    Logger.e(TAG, "insert error", e);
                }
                if (insetCount > 0) {
                    count.incrementAndGet();
                    Logger.d(TAG, "insert success: " + insetCount);
                }
            } else {
                Logger.d(TAG, "ad_retry table is full");
            }
            return insetCount;
        }
    }

    /**
     * Adds one to retryCount inside SQL, so the row is never read first. The row total is
     * unchanged, and an unknown id updates nothing.
     */
    public void incrementRetryCount(long id) {
        try {
            database.execSQL("UPDATE " + TABLE_NAME + " SET " + COLUMN_RETRY_COUNT + " = " + COLUMN_RETRY_COUNT + " + 1 WHERE " + COLUMN_ID + " = ?", new Object[]{id});
        } catch (Exception e) {
            Logger.e(TAG, "incrementRetryCount exception", e);
        }
    }

    /**
     * count drops only when a row was actually removed, so deleting the same id twice lowers it
     * once.
     */
    public void deleteEntry(long id) {
        try {
            String whereClause = "_id=?";
            String[] whereArgs = {String.valueOf(id)};
            int deletedCount = database.delete(TABLE_NAME, whereClause, whereArgs);
            if (deletedCount > 0) {
                count.decrementAndGet();
            }
        } catch (Exception e) {
            Logger.e(TAG, "deleteEntry exception", e);
        }
    }

    /**
     * Removes rows whose ts is older than now minus expirationDuration and passes each removed
     * entry to deleteListener, which must not be null. Example: with expirationDuration 3_600_000
     * at time T, a row stamped T - 3_600_001 is removed and a row stamped T - 3_600_000 is kept,
     * because the test is a strict less-than.
     */
    public void deleteExpiredEntries(long expirationDuration, RetryExecutor.DeleteListener deleteListener) {
        synchronized (this) {
            Cursor cursor = null;
            try {
                long expTimestamp = System.currentTimeMillis() - expirationDuration;

                String whereClause = COLUMN_TS + " < ?";
                String[] whereArgs = {String.valueOf(expTimestamp)};

                cursor = database.query(TABLE_NAME, new String[]{
                                COLUMN_ID,
                                COLUMN_TS,
                                COLUMN_URL_TYPE,
                                COLUMN_TAG_ID,
                                COLUMN_RETRY_COUNT,
                                COLUMN_URL,
                                COLUMN_EX
                        },
                        whereClause,
                        whereArgs,
                        null,
                        null,
                        null);

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID));
                        long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TS));
                        int urlType = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_URL_TYPE));
                        String tagId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TAG_ID));
                        int retryCount = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_RETRY_COUNT));
                        String url = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_URL));
                        String ex = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_EX));
                        // The row is copied into a RetryEntry before its delete, so the listener
                        // still gets its full contents.
                        RetryEntry entry = new RetryEntry(id, timestamp, tagId, urlType, retryCount, url, ex);
                        Logger.d(TAG, "delete entry: " + entry.id + " " + entry.url);

                        String whereClause1 = COLUMN_ID + " = ?";
                        String[] whereArgs1 = {String.valueOf(id)};
                        // Rows are deleted one id at a time, so count and the listener follow each
                        // confirmed removal. An exception ends the pass, but rows already deleted
                        // stay deleted.
                        int deletedCount = database.delete(TABLE_NAME, whereClause1, whereArgs1);
                        if (deletedCount > 0) {
                            Logger.d(TAG, "deletedCount: " + deletedCount);
                            count.addAndGet(-1);
                            deleteListener.onDeleted(entry);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, "deleteExpiredEntries exception", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Removes the oldest rows in rounds sized from count until no more than maxCount remain.
     * Example: count 250 with maxCount 200 deletes 25, then 22 (225/10), then 20 (203/10), and
     * stops at 183. Unlike the other methods, this one catches no database errors.
     */
    public void trimToMaxCount(int maxCount) {
        synchronized (this) {
            Logger.d(TAG, "count: " + count.get() + " maxCount: " + maxCount);
            while (count.get() > maxCount) {
                // 每次删除最旧的约 10% 条目，至少删除一条
                long deleteCount = Math.max(1L, count.get() / 10);
                // The subquery picks the deleteCount ids with the lowest ts; rows with equal ts
                // come in whatever order SQLite returns them.
                String subQuery = "(SELECT " + COLUMN_ID + " FROM " + TABLE_NAME + " ORDER BY " + COLUMN_TS + " ASC LIMIT " + deleteCount + ")";

                String whereClause = COLUMN_ID + " IN " + subQuery;
                int deletedCount = database.delete(TABLE_NAME,
                        whereClause,
                        null);
                Logger.d(TAG, "deleteCount: " + deletedCount);
                count.addAndGet(-deletedCount);
                // Stops when a round deletes nothing, so the loop cannot spin when count is above
                // the real row total.
                if (deletedCount <= 0) {
                    break;
                }
            }
        }
    }

    /**
     * If opening fails, database stays null and count stays at 0.
     */
    private RetryStore(Context context) {
        try {
            database = new RetryDbOpenHelper(context).getReadableDatabase();
            count.set(DatabaseUtils.queryNumEntries(database, TABLE_NAME));
        } catch (Exception e) {
            Logger.e(TAG, "open db error", e);
        }
        Logger.d(TAG, "currentCount: " + count.get());
    }

    public static class RetryDbOpenHelper extends SQLiteOpenHelper {

        public RetryDbOpenHelper(Context context) {
            super(context, "ad_retry.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created.
            db.execSQL(CREATE_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Replays every stored row, oldest ts first, waiting on each UrlTriggerTask.run result in
     * turn. listener may be null. When one is given, it gets onQuery for each row and onSuccess
     * before a successful row is deleted. It gets onComplete once after the cursor closes, even
     * after an exception in the loop. An exception from the query itself is not caught here and
     * skips onComplete.
     */
    public void processRetryQueue(Context context, RetryExecutor.Listener listener) {
        // 查询数据库中的重试任务
        Cursor cursor = database.query(
                TABLE_NAME,
                new String[]{
                        COLUMN_ID,
                        COLUMN_TS,
                        COLUMN_URL_TYPE,
                        COLUMN_TAG_ID,
                        COLUMN_RETRY_COUNT,
                        COLUMN_URL,
                        COLUMN_EX
                },
                null, // 查询条件
                null, // 查询参数
                null, // 分组
                null,
                COLUMN_TS + " ASC" // 按时间戳升序排列
        );

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // 从游标中读取重试条目的信息
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID));
                    long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TS));
                    int urlType = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_URL_TYPE));
                    String tagId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TAG_ID));
                    int retryCount = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_RETRY_COUNT));
                    String url = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_URL));
                    String ex = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_EX));
                    RetryEntry entry = new RetryEntry(id, timestamp, tagId, urlType, retryCount, url, ex);

                    Logger.d(TAG, "query entry: " + entry.id + " " + entry.url);
                    if (listener != null) {
                        listener.onQuery(entry);
                    }

                    boolean success = new UrlTriggerTask(context, entry.url, null, null, false, false).run();
                    Logger.d(TAG, "triggerUrl: success = " + success);

                    if (success) {
                        // 触发成功，删除该条目
                        if (listener != null) {
                            listener.onSuccess(entry);
                        }
                        deleteEntry(entry.id);
                    } else {
                        // 触发失败，增加重试次数
                        Logger.d(TAG, "triggerUrl: failed: " + entry.id);
                        incrementRetryCount(entry.id);
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, "query exception", e);
            } finally {
                cursor.close();
                if (listener != null) {
                    listener.onComplete();
                }
            }
        } else {
            if (listener != null) {
                listener.onComplete();
            }
        }
    }
}
