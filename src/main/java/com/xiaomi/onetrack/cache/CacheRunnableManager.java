/*
 * Caches tracking events in a local SQLite table, encrypting event data and custom params before
 * each insert, and hands them back in oldest-first batches through restoreEvents. A lazily created
 * singleton sets up the shared static state: the open helper, a main-looper handler, a running row
 * count and a running database size. Inserts raise both counters, while deletes, clears and size
 * checks reset the size from the database file. When that size is above the base size, a delayed
 * handler message queues RemoveExceededTask to delete the oldest rows, and RemoveObsoleteTask
 * separately purges old rows once a day.
 */
package com.xiaomi.onetrack.cache;

import ads_mobile_sdk.ErrorLogger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.MathUtils;
import com.xiaomi.onetrack.app.AppContext;
import com.xiaomi.onetrack.ipc.CryptoUtil;
import com.xiaomi.onetrack.task.TaskScheduler;
import com.xiaomi.onetrack.util.CursorUtil;
import com.xiaomi.onetrack.util.DeviceUtil;
import com.xiaomi.onetrack.util.JsonUtil;
import com.xiaomi.onetrack.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * 用于缓存埋点事件的类，缓存到SQLite本地数据库中
 * 超过基准大小时，删除超出的记录
 */
public class CacheRunnableManager {
    private static final String TAG = "CacheRunnableManager";
    private static CacheRunnableManager INSTANCE = null;
    private static CacheHandler handler;
    /**
     * Also the lock object for inserts, deletes and restores; static methods such as
     * deleteEventsSync need the singleton built first, because synchronizing on a null reference
     * throws.
     */
    private static CacheDbHelper dbHelper;
    public static final int MAX_BLOB_BYTES = 300 * 1024;  // 一条db记录中事件数据和自定义参数大小的阈值，超过300K不缓存，放弃该事件
    private static final int MAX_RESTORE_BYTES = 5 * 1024 * 1024;  // 一次恢复事件的最大字节数
    private static final int MAX_QUERY_COUNT = 300;    // 一次从数据库查询的最大数量
    private static final int MAX_DB_SIZE = 30 * 1024 * 1024; // 缓存的db文件超出基准大小的上限30M
    private static final int MSG_CHECK_OVERSIZE = 1;
    /**
     * Delays used by scheduleOversizeCheck: five minutes when the size is above baseSize, two
     * minutes when it is more than 30 MB above it.
     */
    private static final long DELAY_NORMAL_MS = 5 * 60 * 1000L;
    private static final long DELAY_SHORT_MS = 2 * 60 * 1000L;
    private static final long CLEANUP_INTERVAL_MS = 24 * 60 * 60 * 1000L;
    private static final int OBSOLETE_DAYS = 7; // 超过7天的埋点是过期事件，需要清理
    /**
     * Running row count: set from a COUNT query at startup, raised per insert, lowered by deletes
     * and zeroed by a table clear; it is -1 if the startup count fails.
     */
    private static final AtomicLong eventCount = new AtomicLong(0);
    /**
     * Running size in bytes: reset to the file length at startup and after deletes or clears, and
     * in between raised by the encrypted byte lengths of each insert, so it can differ from the
     * real file size.
     */
    private static final AtomicLong dbSize = new AtomicLong(0);
    /**
     * Read once at class load; every size threshold here and in RemoveExceededTask is measured
     * against it.
     */
    private static final long baseSize = DeviceUtil.getDbBaseSize();

    /**
     * Order matters: the handler and helper must exist before queryEventCount and
     * checkDatabaseSize use them, and checkDatabaseSize may post to the handler.
     */
    private CacheRunnableManager() {
        Context context = AppContext.getContext();
        handler = new CacheHandler(Looper.getMainLooper());
        dbHelper = new CacheDbHelper(context);
        long count = queryEventCount();
        eventCount.set(count);
        scheduleObsoleteCleanup();
        checkDatabaseSize();
    }

    public static CacheRunnableManager getInstance() {
        if (INSTANCE == null) {
            init(AppContext.getContext());
        }
        return INSTANCE;
    }

    /**
     * Double-checked creation: the outer test skips locking once INSTANCE is set, and the inner
     * one stops a second construction by a thread that waited on the lock.
     */
    public static void init(Context context) {
        if (INSTANCE == null) {
            synchronized (CacheRunnableManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CacheRunnableManager();
                }
            }
        }
    }

    /**
     * Encrypts and stores one event, returning true only when a row was inserted. It refuses the
     * event when dbSize is more than 31 MB over baseSize, when neither data nor params produce
     * ciphertext, or when either ciphertext exceeds MAX_BLOB_BYTES; any exception also yields
     * false. For example, 200 KB of encrypted data plus 50 KB of encrypted params passes, and
     * dbSize then grows by 250 KB.
     */
    public boolean addEvent(ActionClickListener2 event) {
        if (dbSize.get() > baseSize + 31 * 1024 * 1024L) {
            LogUtil.warn(TAG, "Database exceeds the maximum size of 31MB, discard event " + event.getEventName());
            // A rejected insert still makes sure a size check is queued, so cleanup can bring the
            // size back under the limit.
            scheduleOversizeCheck();
            return false;
        }
        try {
            CacheEvent insert = event.getEvent();
            byte[] eb = null;
            if (!TextUtils.isEmpty(event.getData())) {
                eb = CryptoUtil.encrypt(event.getData());
            }
            byte[] eb2 = null;
            // Params are serialized to JSON before encryption; a null or empty map leaves eb2
            // null, so the dataMap column is stored as NULL.
            if ((event.getParams() != null) && (!event.getParams().isEmpty())) {
                String mapString = JsonUtil.mapToJson(event.getParams(), true).toString();
                if (!TextUtils.isEmpty(mapString)) {
                    eb2 = CryptoUtil.encrypt(mapString);
                }
            }

            if (eb == null && eb2 == null) {
                LogUtil.error(TAG, "encrypted data is null");
                return false;
            }
            // Each blob is checked against the 300 KB limit separately, so one row can hold up to
            // twice that across both columns.
            int size1 = 0, size2 = 0;
            if (eb != null) {
                size1 = eb.length;
                if (size1 > MAX_BLOB_BYTES) {
                    LogUtil.error(TAG, "encrypted data is too large blob ***");
                    return false;
                }
            }
            if (eb2 != null) {
                size2 = eb2.length;
                if (size2 > MAX_BLOB_BYTES) {
                    LogUtil.error(TAG, "encrypted data is too large blob ***");
                    return false;
                }
            }
            ContentValues values = new ContentValues();
            values.put(CacheDbHelper.COL_METHOD_TYPE, insert.getType().name());
            values.put(CacheDbHelper.COL_APP_ID, insert.getAppId());
            values.put(CacheDbHelper.COL_PLUGIN_ID, insert.getPluginId());
            values.put(CacheDbHelper.COL_EVENT_NAME, insert.getEventName());
            values.put(CacheDbHelper.COL_DATA, eb); // 保存加密后的数据
            values.put(CacheDbHelper.COL_DATA_MAP, eb2);    // 保存加密后的自定义参数
            values.put(CacheDbHelper.COL_DATA_SIZE, insert.getDataSize());
            // Only the config subset from partConfigToJson is stored; restoreEvents does not
            // return rows whose config column is empty.
            values.put(CacheDbHelper.COL_CONFIG, Configuration.partConfigToJson(insert.getConfig()));
            values.put(CacheDbHelper.COL_TIMESTAMP, System.currentTimeMillis());
            // The insert and the counter updates run under the helper lock so they do not
            // interleave with deletes or restores on other threads.
            synchronized (dbHelper) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                long row = db.insertOrThrow(CacheDbHelper.TABLE_EVENTS, null, values);
                LogUtil.debug(TAG, "addRunnable , row=" + row);
                if (row != -1) {
                    LogUtil.debug(TAG, "添加后，DB 中事件个数为 " + eventCount.incrementAndGet());
                    // Adds only ciphertext bytes, not row or index overhead; the next delete or
                    // size check resets dbSize to the real file length.
                    dbSize.addAndGet(size1 + size2);
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "addEvent error, e: ", e);
        }
        return false;
    }

    /**
     * Deletes the rows whose _id is in ids with a single IN clause and returns how many went; null
     * or empty input, or an exception, returns 0. After a real deletion it lowers eventCount,
     * reloads dbSize from the file and queues another size check.
     */
    public static int deleteEventsSync(ArrayList<Long> ids) {
        int deleted;
        synchronized (dbHelper) {
            if (ids == null || ids.size() == 0) {
                return 0;
            }
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Capacity is sized by the first id's digit count plus a comma per id plus room
                // for the prefix; ids 105, 106, 107 give (3+1)*3+16 = 28 characters for _id in
                // (105,106,107), and the builder grows if the guess is short.
                int capacity = (Long.toString(ids.get(0).longValue()).length() + 1) * ids.size() + 16;
                StringBuilder where = new StringBuilder(capacity);
                where.append(CacheDbHelper.COL_ID);
                where.append(" in (");
                where.append(ids.get(0));
                int size = ids.size();
                for (int i = 1; i < size; i++) {
                    where.append(",");
                    where.append(ids.get(i));
                }
                deleted = db.delete(CacheDbHelper.TABLE_EVENTS, where.append(")").toString(), null);
                LogUtil.debug(TAG, "check db size,*** *** deleted events count " + deleted);
                if (deleted > 0) {
                    LogUtil.debug(TAG, "after delete events success, remains=" + eventCount.addAndGet(-deleted));
                    long dbFileSize = getDatabaseFileSize();
                    dbSize.set(dbFileSize);
                    scheduleOversizeCheck();
                } else {
                    LogUtil.debug(TAG, "check db size,after delete events failed, remains=" + eventCount.get());
                }
            } catch (Exception e) {
                LogUtil.error(TAG, "deleteEventsSync error, e: ", e);
                return 0;
            }
        }
        return deleted;
    }

    public static class CacheDbHelper extends SQLiteOpenHelper {

        public static final String DB_NAME = "ot_cache_runnable";
        public static final String TABLE_EVENTS = "events";

        public static final String COL_ID = BaseColumns._ID;
        public static final String COL_METHOD_TYPE = "method_type";
        public static final String COL_APP_ID = "appid";
        public static final String COL_PLUGIN_ID = "plugin_id";
        public static final String COL_EVENT_NAME = "event_name";
        public static final String COL_DATA = "data";
        public static final String COL_DATA_MAP = "dataMap";
        public static final String COL_DATA_SIZE = "data_size";
        public static final String COL_CONFIG = "config";
        public static final String COL_TIMESTAMP = "timestamp";

        private static final int DB_VERSION = 1;
        /**
         * AUTOINCREMENT keeps _id values from being reused after deletes, so collected ids point
         * only at the rows that were read; data and dataMap hold ciphertext.
         */
        private static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_EVENTS + " ("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_METHOD_TYPE + " TEXT, "
                + COL_APP_ID + " TEXT,"
                + COL_PLUGIN_ID + " TEXT,"
                + COL_EVENT_NAME + " TEXT,"
                + COL_DATA + " BLOB,"
                + COL_DATA_MAP + " BLOB,"
                + COL_DATA_SIZE + " INTEGER,"
                + COL_CONFIG + " TEXT,"
                + COL_TIMESTAMP + " INTEGER)";

        public CacheDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Runs on the main looper and reacts only to MSG_CHECK_OVERSIZE, handing the cleanup to
     * TaskScheduler instead of touching the database in handleMessage.
     */
    public static class CacheHandler extends Handler {
        private CacheHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_CHECK_OVERSIZE) {
                onCheckOversize();
            }
        }
    }

    public static void onCheckOversize() {
        postRemoveExceededTask();
    }

    /**
     * First run is one second after construction; RemoveObsoleteTask then reposts itself every 24
     * hours.
     */
    public void scheduleObsoleteCleanup() {
        TaskScheduler.executeDelayed(new RemoveObsoleteTask(this), 1000L);
    }

    /**
     * Seeds dbSize from the real file length at startup so the first oversize decision does not
     * rest on an insert-based total.
     */
    private void checkDatabaseSize() {
        try {
            long dbFileSize = getDatabaseFileSize();
            LogUtil.debug(TAG, "check db size,checkDatabaseSize->DB size is " + dbFileSize + " bytes");
            dbSize.set(dbFileSize);
            scheduleOversizeCheck();
        } catch (Exception e) {
            LogUtil.error(TAG, "checkDatabaseSize error", e);
        }
    }

    public static void rescheduleOversizeCheck() {
        scheduleOversizeCheck();
    }

    /**
     * Picks the check delay from dbSize: more than 30 MB over baseSize gives 2 minutes, above
     * baseSize gives 5 minutes, otherwise any pending check is cancelled. For example, baseSize
     * plus 40 MB queues a check in 2 minutes, and baseSize plus 1 MB in 5 minutes.
     */
    private static void scheduleOversizeCheck() {
        try {
            long delayTime = -1;
            if (dbSize.get() > baseSize + MAX_DB_SIZE) {
                // 缓存太大，尽快清理
                delayTime = DELAY_SHORT_MS;
            } else if (dbSize.get() > baseSize) {
                delayTime = DELAY_NORMAL_MS;
            }

            if (delayTime == -1) {
                if (handler.hasMessages(MSG_CHECK_OVERSIZE)) {
                    handler.removeMessages(MSG_CHECK_OVERSIZE);
                    LogUtil.debug(TAG, "check db size,stop MESSAGE_CHECK_OVERSIZE");
                }
            } else {
                // 已有待处理的消息时不重复发送
                if (!handler.hasMessages(MSG_CHECK_OVERSIZE)) {
                    // A pending message keeps its original delay even if the size has since moved
                    // into the shorter band.
                    handler.sendEmptyMessageDelayed(MSG_CHECK_OVERSIZE, delayTime);
                    LogUtil.debug(TAG, "check db size,start MESSAGE_CHECK_OVERSIZE");
                }
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "checkDatabaseSize error", e);
        }
    }

    /**
     * Returns the live counter objects, so the cleanup tasks update the same values this class
     * reads.
     */
    public static AtomicLong getDbSizeRef() {
        return dbSize;
    }

    public static AtomicLong getEventCountRef() {
        return eventCount;
    }
    public static long getCachedEventCount(CacheRunnableManager runnableManager) {
        return runnableManager.queryEventCount();
    }

    /**
     * Length of the database file in bytes, or 0 when the file is missing or the lookup throws,
     * including before dbHelper exists.
     */
    public static long getDatabaseFileSize() {
        long result = 0;
        try {
            File db = AppContext.getContext().getDatabasePath(dbHelper.getDatabaseName());
            if (db != null && db.exists()) result = db.length();
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("getDatabaseFileSize error: "), TAG);
        }
        return result;
    }

    public static long getBaseSize() {
        return baseSize;
    }

    private static void postRemoveExceededTask() {
        TaskScheduler.execute(new RemoveExceededTask());
    }

    private long queryEventCount() {
        long count = -1;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            count = DatabaseUtils.queryNumEntries(db, "events");
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("getTotalEventsNumberSync failed with "), TAG);
        }
        return count;
    }

    /**
     * Empties the table, zeroes eventCount and reloads dbSize; its only caller, restoreEvents,
     * already holds the helper lock.
     */
    private void clearEventsTable() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(CacheDbHelper.TABLE_EVENTS, null, null);
            LogUtil.debug(TAG, "delete table events");
            eventCount.set(0);
            dbSize.set(getDatabaseFileSize());
            scheduleOversizeCheck();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getEventCount() {
        return eventCount.get();
    }

    /**
     * True once dbSize passes 30% of baseSize; with a base of 10 MB it turns true above 3 MB.
     */
    public boolean isNearSizeLimit() {
        return dbSize.get() > baseSize * 0.3;
    }

    /**
     * Reads up to 300 of the oldest rows, decrypts them into CacheEvent objects and returns them
     * with their ids and a last flag, or null when nothing usable was read or an error occurred.
     * Rows are not deleted here; the returned ids are in the form deleteEventsSync takes.
     */
    public ContentLoader restoreEvents() {
        synchronized (dbHelper) {
            ArrayList<CacheEvent> runnables = new ArrayList<>();
            ArrayList<Long> ids = new ArrayList<>();
            String orderBy = CacheDbHelper.COL_TIMESTAMP + " ASC";
            long totalSize = 0;
            int queryCount = 0;
            Cursor cursor = null;
            try {
                String limit = String.valueOf(MAX_QUERY_COUNT);
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                cursor = db.query(CacheDbHelper.TABLE_EVENTS, null, null, null, null, null, orderBy, limit);
                int idColumnIndex = cursor.getColumnIndexOrThrow(CacheDbHelper.COL_ID);
                int methodColumnIndex = cursor.getColumnIndexOrThrow(CacheDbHelper.COL_METHOD_TYPE);
                int appKeyColumnIndex = cursor.getColumnIndexOrThrow(CacheDbHelper.COL_APP_ID);
                int pluginIdColumnIndex = cursor.getColumnIndexOrThrow(CacheDbHelper.COL_PLUGIN_ID);
                int eventNameColumnIndex = cursor.getColumnIndexOrThrow(CacheDbHelper.COL_EVENT_NAME);
                int dataColumnIndex = cursor.getColumnIndexOrThrow(CacheDbHelper.COL_DATA);
                int dataMapColumnIndex = cursor.getColumnIndexOrThrow(CacheDbHelper.COL_DATA_MAP);
                int dataSizeColumnIndex = cursor.getColumnIndexOrThrow(CacheDbHelper.COL_DATA_SIZE);
                int configColumnIndex = cursor.getColumnIndexOrThrow(CacheDbHelper.COL_CONFIG);

                // The loop stops early once the summed data_size reaches 5 MB; 300 events of 20 KB
                // each would stop after the 256th, when the total is exactly 5242880 bytes.
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idColumnIndex);
                    String methodTypeName = cursor.getString(methodColumnIndex);
                    String appKey = cursor.getString(appKeyColumnIndex);
                    String pluginId = cursor.getString(pluginIdColumnIndex);
                    String eventName = cursor.getString(eventNameColumnIndex);
                    byte[] eb = cursor.getBlob(dataColumnIndex);
                    byte[] eb2 = cursor.getBlob(dataMapColumnIndex);
                    long dataSize = cursor.getLong(dataSizeColumnIndex);
                    String config = cursor.getString(configColumnIndex);

                    String data = null, dataMapStr = null;
                    if (eb != null && eb.length > 0) {
                        data = CryptoUtil.decrypt(eb);
                    }
                    if (eb2 != null && eb2.length > 0) {
                        dataMapStr = CryptoUtil.decrypt(eb2);
                    }
                    // Rows whose data and params both decrypt to nothing are skipped and their ids
                    // are not returned.
                    if (TextUtils.isEmpty(data) && TextUtils.isEmpty(dataMapStr)) {
                        continue;
                    }
                    CacheEvent runnable = new CacheEvent();
                    // An unknown method_type name throws here, and the generic catch below then
                    // makes the whole call return null.
                    runnable.setType(CacheEvent.EventType.fromString(methodTypeName));
                    runnable.setAppId(appKey);
                    runnable.setPluginId(pluginId);
                    runnable.setEventName(eventName);
                    runnable.setData(data);
                    if (!TextUtils.isEmpty(dataMapStr)) {
                        Map<String, Object> map = JsonUtil.jsonToMap(new JSONObject(dataMapStr));
                        runnable.setParams(map);
                    }
                    runnable.setDataSize(dataSize);
                    // Only rows with a config are returned and counted toward the limits.
                    if (!TextUtils.isEmpty(config)) {
                        Configuration c = Configuration.partConfigFromJson(config);
                        runnable.setConfig(c);
                        runnables.add(runnable);
                        ids.add(id);

                        queryCount++;
                        totalSize += dataSize;
                        if (totalSize >= MAX_RESTORE_BYTES) {
                            LogUtil.debug(TAG, "reached max len: " + totalSize);
                            break;
                        }
                    }
                }

                // last is true only when the loop reached the end of the cursor and the cursor's
                // row count is not exactly MAX_QUERY_COUNT. A break on the byte limit leaves the
                // cursor before the end, so last stays false.
                if (!ids.isEmpty()) {
                    boolean last = false;
                    if (cursor.isAfterLast()) {
                        if (cursor.getCount() != MAX_QUERY_COUNT) {
                            last = true;
                            LogUtil.debug(TAG, "cursor isAfterLast");
                        } else {
                            LogUtil.debug(TAG, "Reached max query limit");
                        }
                    }
                    return new ContentLoader(runnables, queryCount, ids, last);
                }
            } catch (SQLiteBlobTooBigException e) {
                LogUtil.error(TAG, "Blob too big in restoreEvents", e);
                clearEventsTable();
            } catch (Exception e) {
                LogUtil.error(TAG, "restoreEvents error", e);
            } finally {
                CursorUtil.closeQuietly(cursor);
            }
        }
        return null;
    }

    /**
     * Looks up the file by DB_NAME directly, so it works before the singleton exists; a
     * zero-length file counts as absent.
     */
    public static boolean isDatabaseFileExists() {
        try {
            Context context = AppContext.getContext();
            final String dbName = CacheDbHelper.DB_NAME;
            File dbFile = new File(context.getDatabasePath(dbName).getAbsolutePath());
            if (dbFile.exists() && dbFile.isFile() && dbFile.length() > 0L) {
                return true;
            }
        } catch (Throwable e) {
            MathUtils.logFailure(TAG, new StringBuilder("isDatabaseFileExists failed with "), e);
        }
        return false;
    }

    public static CacheDbHelper getDbHelper() {
        return dbHelper;
    }
}
