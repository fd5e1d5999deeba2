/*
 * Wraps the "msa_mediation_config" SharedPreferences file as one shared instance for the process.
 * It stores cached configuration strings, per-type request and empty-cache counters, a last clock
 * time, track info and retry settings. saveCountRequest and saveReturnEmpty raise the counters,
 * reset sets them to zero, and getTrackInfo reads them back together with a flag telling whether a
 * clock time is set. Writes use apply(), so reads in this process see them at once while the disk
 * write happens later.
 */
package com.xiaomi.miglobaladsdk.config.mediationconfig;

import common.AdLog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xiaomi.onetrack.MathUtils;
import com.xiaomi.utils.Commons;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediationConfigCache {

    private static final String TAG = MediationConfigCache.class.getSimpleName();

    private SharedPreferences preferences;

    /**
     * This is the context passed to the first successful getInstance call; later calls with other
     * contexts reuse it.
     */
    private Context context;
    private volatile static MediationConfigCache instance;

    private MediationConfigCache(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("msa_mediation_config", Context.MODE_PRIVATE);
    }

    /**
     * 执行获取云控的时间点，便于刷新请求次数的数据
     */
    private static final String PREF_KEY_CLOCK_TIME = "last_clock_time";

    /**
     * Holds a count that saveLastClockTime and resetLastClockTime set to 0; no method here
     * increments it.
     */
    private static final String PREF_KEY_CLOCK_TIME_NUM = "ct_cache_empty";

    private static final String PRFFIX_REQ_OF_GET_CONFIG = "ct_request";

    private static final String PRFFIX_IS_RETURN_EMPTY = "ct_return_empty";

    private static final String PRFFIX_TK = "tk"; // track info

    private static final String PREF_KEY_INIT_RETRY_TIME = "init_retry_times"; // 初始化失败的重试次数

    private static final String PREF_KEY_MAX_RETRY_COUNT = "max_retry_count"; // 最大重试次数

    /**
     * getMaxRetryCount returns this value while no count has been saved.
     */
    private int defaultMaxRetryCount = 5;

    private static final String PREF_KEY_RETRY_INTERVAL_SIZE = "retry_interval_size"; // 重试间隔个数

    private static final String PREF_KEY_RETRY_INTERVAL_VALUE_PRE = "retry_interval_value"; // 重试间隔

    /**
     * Double-checked locking on the volatile field builds the instance only once. A null context
     * returns null even when an instance already exists, so callers must handle null.
     */
    public static MediationConfigCache getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (instance == null) {
            synchronized (MediationConfigCache.class) {
                if (instance == null) {
                    instance = new MediationConfigCache(context);
                }
            }
        }
        return instance;
    }


    public void save(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        edit.apply();
    }


    public boolean containsKey(String key) {
        boolean has = false;
        if (TextUtils.isEmpty(key)) {
            return has;
        } else {
            return preferences.contains(key);
        }
    }

    /**
     * Returns null for an empty key and "" for a key with no entry; TextUtils.isEmpty covers both
     * cases.
     */
    public String getCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return preferences.getString(key, "");
    }

    public void clear() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.clear();
        edit.apply();
    }


    /**
     * 保存本次执行时间，并将 ct_cache_empty 计数清零
     */
    public void saveLastClockTime() {
        SharedPreferences.Editor edit = preferences.edit();
        // Writing the time and zeroing the counter in one editor applies both changes together.
        edit.putLong(PREF_KEY_CLOCK_TIME, System.currentTimeMillis());
        edit.putInt(PREF_KEY_CLOCK_TIME_NUM, 0);
        edit.apply();
    }


    /**
     * A zero time makes getTrackInfo report 1 in its flag field, the same as when no time was ever
     * saved.
     */
    public void resetLastClockTime() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(PREF_KEY_CLOCK_TIME, 0);
        edit.putInt(PREF_KEY_CLOCK_TIME_NUM, 0);
        edit.apply();
    }

    public void saveCountRequest(String key) {
        if (TextUtils.isEmpty(key))
            return;
        // The counter key joins the prefix and the key through MathUtils.concatKey. A missing
        // counter reads as 0, so the first call stores 1.
        String countKey = MathUtils.concatKey(PRFFIX_REQ_OF_GET_CONFIG, key);
        int count = preferences.getInt(countKey, 0);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(countKey, ++count);
        edit.apply();
    }

    public void saveReturnEmpty(String key) {
        if (TextUtils.isEmpty(key))
            return;
        String countKey = MathUtils.concatKey(PRFFIX_IS_RETURN_EMPTY, key);
        int count = preferences.getInt(countKey, 0);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(countKey, ++count);
        edit.apply();
    }

    public void reset(String key) {
        if (TextUtils.isEmpty(key))
            return;
        SharedPreferences.Editor edit = preferences.edit();
        // Each counter name is built by appending key directly to its prefix, e.g.
        // "ct_return_empty" + "banner".
        edit.putInt(PRFFIX_IS_RETURN_EMPTY + key, 0);
        edit.putInt(PRFFIX_REQ_OF_GET_CONFIG + key, 0);
        edit.apply();
    }

    public long getLastClockTime() {
            return preferences.getLong(PREF_KEY_CLOCK_TIME, 0);
    }

    /**
     * @param inFo 要保存的 tk 信息
     */
    public void saveTrackInfo(String inFo) {
        if (TextUtils.isEmpty(inFo))
            return;
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(PRFFIX_TK, inFo);
        edit.apply();
    }

    /**
     * The result is the stored tk, or truck followed by ", , , ," when none is stored, with three
     * fields appended. The first is 1 if the clock time is 0, else 0. Then come name:count pairs
     * for the request counters joined by ";", then the same for the empty counters. Example: no
     * tk, truck "X", clock 0, one request counter named "a" after its prefix with value 2, and no
     * empty counters gives "X, , , ,1,a:2,".
     */
    public String getTrackInfo(String truck) {

        try {
            String tk = preferences.getString(PRFFIX_TK, "");
            if (TextUtils.isEmpty(tk)) {
                tk = truck + ", , , ,";
            }

            String returnEmptyString = "";
            String reqOfGetConfig = "";
            StringBuffer reqOfGetConfigStringBuffer = new StringBuffer();
            StringBuffer returnEmptyStringBuffer = new StringBuffer();
            Map<String, ?> allEntries = preferences.getAll();
            if (null != allEntries) {
                for (String key : allEntries.keySet()) {
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    } else if (key.startsWith(PRFFIX_REQ_OF_GET_CONFIG)) { // 云控请求次数
                        // Every key that starts with the prefix is read with getInt. A non-int
                        // value under such a key throws ClassCastException, and the catch below
                        // turns that into "".
                        int count = preferences.getInt(key, 0);
                        reqOfGetConfigStringBuffer.append(key.substring(PRFFIX_REQ_OF_GET_CONFIG.length()));
                        reqOfGetConfigStringBuffer.append(":");
                        reqOfGetConfigStringBuffer.append(count);
                        reqOfGetConfigStringBuffer.append(";");
                    } else if (key.startsWith(PRFFIX_IS_RETURN_EMPTY)) { // 缓存为空的次数
                        int count = preferences.getInt(key, 0);
                        returnEmptyStringBuffer.append(key.substring(PRFFIX_IS_RETURN_EMPTY.length()));
                        returnEmptyStringBuffer.append(":");
                        returnEmptyStringBuffer.append(count);
                        returnEmptyStringBuffer.append(";");
                    }
                }
            }
            StringBuffer tkReturnStringBuffer = new StringBuffer(tk);
            // Drops the trailing ";" from the joined pairs; an empty buffer stays "".
            reqOfGetConfig = TextUtils.isEmpty(reqOfGetConfigStringBuffer.toString()) ? "" : reqOfGetConfigStringBuffer.substring(0, reqOfGetConfigStringBuffer.length() - 1);
            returnEmptyString = TextUtils.isEmpty(returnEmptyStringBuffer.toString()) ? "" : returnEmptyStringBuffer.substring(0, returnEmptyStringBuffer.length() - 1);
            return tkReturnStringBuffer.append(getLastClockTime() == 0 ? 1 : 0).append(",").append(reqOfGetConfig).append(",").append(returnEmptyString).toString();
        } catch (Exception e) {
            AdLog.logError("MediationConfigManager","getTracknifo",e);

            return "";
        }
    }

    public void deleteCatchFile() {
        try {
            if (context == null) {
                return;
            }
            // The file sits in the app's files directory under a name decoded at runtime. Nothing
            // happens if it does not exist, and any exception is logged.
            File f = new File(context.getFilesDir() + "/" + Commons.decodeString("8AtfmuHr9L3Tqf0xu5uMW20LrElQ4nRCZnwuEoaCFpE="));
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
            AdLog.logError(TAG,"deleteCatchFile exception",e);
        }
    }

    /**
     * 获取初始化失败重试次数
     * @return 初始化失败重试次数
     */
    public int getInitRetryTimes() {
        return preferences.getInt(PREF_KEY_INIT_RETRY_TIME, 0);
    }

    /**
     * 设置初始化失败重试次数
     * @param initRetryTime 初始化失败重试次数
     */
    public void setInitRetryTimes(int initRetryTime) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(PREF_KEY_INIT_RETRY_TIME, initRetryTime);
        edit.apply();
    }

    /**
     * 获取请求重试次数的最大值
     *
     * @return 最大重试次数
     */
    public int getMaxRetryCount() {
        return preferences.getInt(PREF_KEY_MAX_RETRY_COUNT, defaultMaxRetryCount);
    }

    /**
     * 设置请求重试次数的最大值，负数将被忽略
     *
     * @param maxRetryCount 最大重试次数
     */
    public void setMaxRetryCount(int maxRetryCount) {
        // Zero is stored; a negative value is ignored, so the previous value stays.
        if (maxRetryCount >= 0) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putInt(PREF_KEY_MAX_RETRY_COUNT, maxRetryCount);
            edit.apply();
        }
    }

    /**
     * 获取每次重试请求时间间隔
     *
     * @return 重试请求时间间隔 List 集合
     */
    public List<Integer> getRetryIntervalTime() {
        List<Integer> retryIntervalTimeList = new ArrayList<>();
        // The stored size limits the reads, so leftover values at higher indexes are never
        // returned. An index with no entry reads as 0.
        int retryIntervalSize = preferences.getInt(PREF_KEY_RETRY_INTERVAL_SIZE, 0);
        for (int i = 0; i < retryIntervalSize; i++) {
            int retryIntervalTime = preferences.getInt(PREF_KEY_RETRY_INTERVAL_VALUE_PRE + i, 0);
            retryIntervalTimeList.add(retryIntervalTime);
        }
        return retryIntervalTimeList;
    }

    /**
     * 设置每次重试请求时间间隔
     *
     * @param retryIntervalTimeList 重试请求时间间隔 List 集合
     */
    public void saveRetryIntervalTime(List<Integer> retryIntervalTimeList) {
        // A null or empty list leaves the stored list untouched, so it cannot be cleared here.
        // Example: saving [30, 60, 180] and then [10] stores size 1 and reads back [10]; indexes 1
        // and 2 stay in the file but are never read.
        if (null != retryIntervalTimeList && retryIntervalTimeList.size() > 0) {
            int size = retryIntervalTimeList.size();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(PREF_KEY_RETRY_INTERVAL_SIZE, size);
            for (int i = 0; i < size; i++) {
                // Remove the old value before writing the new one.
                editor.remove(PREF_KEY_RETRY_INTERVAL_VALUE_PRE + i);
                editor.putInt(PREF_KEY_RETRY_INTERVAL_VALUE_PRE + i, retryIntervalTimeList.get(i));
            }
            editor.apply();
        }
    }

    /**
     * 获取 key 对应的配置时间间隔
     *
     * @param pkgName 存储的 key
     * @return 配置时间间隔，key 为空时返回 0
     */
    public int getConfigInterval(String pkgName) {
        if (TextUtils.isEmpty(pkgName))
            return 0;
         // The name is used as the preference key itself, with no prefix; an unset key gives 0.
         return preferences.getInt(pkgName, 0);
    }

    /**
     * 保存 key 对应的配置时间间隔
     * @param pkgName 存储的 key
     * @param interval  时间间隔
     */
    public void saveConfigInterval(String pkgName, int interval) {
        if (TextUtils.isEmpty(pkgName))
            return;
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(pkgName, interval);
        edit.apply();
    }

}
