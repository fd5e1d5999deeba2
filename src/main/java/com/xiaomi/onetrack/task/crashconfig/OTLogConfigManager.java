/*
 * Decides whether this app should upload its logs for a crash-log config and, if so, runs the
 * upload on DbExecutor's thread. setConfig must come first with the app id, the log folder and the
 * crash info map; neither entry point does anything until all three are set. waitAndFetch waits
 * MAX_WAIT_DELAY_MS and reads a config from a content provider, while checkAndUploadAsync takes a
 * config already in hand. Both pass it to checkAndUpload and then quit the worker thread.
 * checkAndUpload validates the config, checks expiry and the crash match, records the config in
 * LogConfigDb, and marks it uploaded when UploadLogTaskManager reports success.
 */
package com.xiaomi.onetrack.task.crashconfig;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.onetrack.crypto.CryptoUtil;
import com.xiaomi.onetrack.context.AppContext;
import com.xiaomi.onetrack.task.DbExecutor;
import com.xiaomi.onetrack.task.UploadLogTaskManager;
import com.xiaomi.onetrack.task.db.LogConfigDb;
import com.xiaomi.onetrack.task.model.LocalLogConfig;
import com.xiaomi.onetrack.util.CursorUtil;
import com.xiaomi.onetrack.util.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OTLogConfigManager {
    private static final String TAG = "OTLogConfigManager";
    private static final String CRASH_CONFIG_URI = "content://com.miui.analytics.OneTrackProvider/crashLogConfig";
    private static final String CRASH_CONFIG_PATH = "crashLogConfig";
    private static final String PARAM_APP_ID = "appId";
    private static final String PARAM_PKG = "pkg";
    private static final String PARAM_SIGN = "sign";
    private static final String PARAM_TASK_ID = "taskId";
    private static final String PARAM_TYPE = "type";
    private static final String PARAM_DGT = "dgt";
    private static final String PARAM_DEADLINE = "dl";
    private static final String CRASH_TYPE = "crash";
    /**
     * 125000 ms is 125 seconds, the delay before waitAndFetch's fetch runs.
     */
    public static final int MAX_WAIT_DELAY_MS = 125000;
    private static OTLogConfigManager instance;

    public static OTLogConfigManager getInstance() {
        if (instance == null) {
            synchronized (OTLogConfigManager.class) {
                if (instance == null) {
                    instance = new OTLogConfigManager();
                }
            }
        }
        return instance;
    }

    private String appId;
    private String logDirPath;
    /**
     * Maps a crash type to a set of digests. matchesCrash needs the config's type as a key and its
     * dgt inside that key's set.
     */
    private HashMap<String, HashSet<String>> crashInfo;

    private OTLogConfigManager() {
    }

    /**
     * Stores the given references as they are, with no copy of crashInfo. A later change to that
     * map is seen by matchesCrash.
     */
    public void setConfig(String appId, String logDirPath, HashMap<String, HashSet<String>> crashInfo) {
        this.appId = appId;
        this.logDirPath = logDirPath;
        this.crashInfo = crashInfo;
    }

    private boolean isConfigValid() {
        if (TextUtils.isEmpty(appId)) {
            LogUtil.info(TAG, "mAppId is null, skip it!");
            return false;
        }

        if (TextUtils.isEmpty(logDirPath)) {
            LogUtil.info(TAG, "mLogDirPath is null, skip it!");
            return false;
        }

        if (crashInfo == null || crashInfo.isEmpty()) {
            LogUtil.info(TAG, "mCrashInfo is empty, skip it!");
            return false;
        }

        return true;
    }

    //延时拉取远程日志配置
    public void waitAndFetch() {
        LogUtil.info(TAG, "waitAndFetch");
        if (!isConfigValid()) {
            return;
        }

        //设置延时任务
        DbExecutor.executeDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    //远程获取日志配置
                    String remoteLogConfig = fetchRemoteLogConfig();
                    LogUtil.info(TAG, "remoteLogConfig: " + remoteLogConfig);
                    if (!TextUtils.isEmpty(remoteLogConfig)) {
                        JSONObject resObj = new JSONObject(remoteLogConfig);
                        checkAndUpload(resObj);
                    }
                } catch (JSONException e) {
                    LogUtil.error(TAG, "waitAndFetch error, e:", e);
                } finally {
                    //关闭工作线程
                    DbExecutor.quit();
                }
            }
        }, MAX_WAIT_DELAY_MS);
    }

    public void checkAndUploadAsync(final JSONObject configObj) {
        LogUtil.info(TAG, "checkAndUploadAsyn");
        if (!isConfigValid()) {
            return;
        }

        DbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A null config, or one without a "crash" object, does nothing beyond quitting the
                // thread.
                if (configObj != null && configObj.has(CRASH_TYPE)) {
                    JSONObject crashConfigObj = configObj.optJSONObject(CRASH_TYPE);
                    if (crashConfigObj != null) {
                        checkAndUpload(crashConfigObj);
                    }
                }

                //关闭工作线程
                DbExecutor.quit();
            }
        });
    }

    private void checkAndUpload(JSONObject crashConfigObj) {
        try {
            String configAppId = crashConfigObj.optString(PARAM_APP_ID);
            int taskId = crashConfigObj.optInt(PARAM_TASK_ID);
            String type = crashConfigObj.optString(PARAM_TYPE);
            String dgt = crashConfigObj.optString(PARAM_DGT);
            long deadline = crashConfigObj.optLong(PARAM_DEADLINE);

            LogUtil.warn(TAG, String.format("appId: %s, taskId: %d, type: %s, dgt: %s, deadline: %d",
                    configAppId, taskId, type, dgt, deadline));

            // Missing keys read as "" for strings and 0 for numbers. A missing appId, type or dgt
            // fails this check, while a missing taskId or deadline reads as 0 and passes. A
            // deadline of 0 then fails the expiry check below.
            if (TextUtils.isEmpty(configAppId) || taskId < 0 ||
                    TextUtils.isEmpty(type) || TextUtils.isEmpty(dgt) ||
                    deadline < 0) {
                LogUtil.warn(TAG, String.format("Invalid config! appId: %s, taskId: %d, type: %s, dgt: %s, deadline: %d",
                        configAppId, taskId, type, dgt, deadline));
                return;
            }

            //判断是否过期
            long currentTimeMillis = System.currentTimeMillis();
            // deadline is compared with System.currentTimeMillis, so it is taken as epoch
            // milliseconds.
            if (currentTimeMillis > deadline) {
                LogUtil.warn(TAG, "The config has expired! deadline: " + deadline);
                return;
            }

            //判断标识是否符合
            if (!matchesCrash(configAppId, type, dgt)) {
                LogUtil.warn(TAG, "The config don't match crash! appId: " + configAppId + ", type: " + type + ", dgt: " + dgt);
                return;
            }

            //判断当前配置日志是否已经存在
            LocalLogConfig matchConfig = new LocalLogConfig(configAppId, taskId, type, dgt, deadline);
            // A row is inserted only when none is found, so a retry after a failed upload reuses
            // the same record.
            LocalLogConfig foundConfig = LogConfigDb.getInstance().find(matchConfig);
            LogUtil.info(TAG, "localLogConfig: " + foundConfig);

            if (foundConfig != null && foundConfig.isUploaded()) {
                //说明已经上传过日志了，跳过
                LogUtil.warn(TAG, "The config has uploaded logs, skip it!");
                return;
            }

            if (foundConfig == null) {
                //说明本地不存在此日志，加入到db中
                LogConfigDb.getInstance().insert(matchConfig);
            }

            //开启上传任务
            boolean uploadResult = UploadLogTaskManager.getInstance(configAppId, taskId, logDirPath).upload();
            LogUtil.info(TAG, "uploadSuccess: " + uploadResult);
            // On false the record stays not uploaded, so the same config later tries again.
            if (uploadResult) {
                //标注该配置已上传
                LogConfigDb.getInstance().setUploaded(matchConfig, true);
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "checkAndUpload error, e:", e);
        }
    }

    private String fetchRemoteLogConfig() {
        String ret = null;
        Cursor cursor = null;
        try {
            // The query carries appId, the package name and CryptoUtil.sign of "crashLogConfig" +
            // package + appId. With package "p" and appId "a", the signed text is
            // "crashLogConfigpa".
            Uri.Builder builder = Uri.parse(CRASH_CONFIG_URI).buildUpon();
            builder.appendQueryParameter(PARAM_APP_ID, appId);
            builder.appendQueryParameter(PARAM_PKG, AppContext.getPackageName());
            builder.appendQueryParameter(PARAM_SIGN, CryptoUtil.sign(CRASH_CONFIG_PATH + AppContext.getPackageName() + appId));
            cursor = AppContext.getContext().getContentResolver().query(builder.build(), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first column of the first row is read. The result is null when the
                // cursor is null or empty, or the query throws.
                ret = cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "fetchRemoteLogConfig error", e);
        } finally {
            CursorUtil.closeQuietly(cursor);
        }

        return ret;
    }

    /**
     * True only when configAppId equals the stored appId and some crashInfo key equals type with
     * dgt in its set. With {"crash": {"x1"}}, type "crash" matches dgt "x1" but not "x2".
     */
    private boolean matchesCrash(String configAppId, String type, String dgt) {
        if (!TextUtils.equals(this.appId, configAppId)) {
            return false;
        }

        if (crashInfo == null || crashInfo.isEmpty()) {
            return false;
        }

        LogUtil.info(TAG, "mCrashInfo: " + crashInfo);

        for (Map.Entry<String, HashSet<String>> entry : crashInfo.entrySet()) {
            String key = entry.getKey();
            HashSet<String> signatureSet = entry.getValue();
            if (TextUtils.equals(type, key) && signatureSet.contains(dgt)) {
                return true;
            }
        }

        return false;
    }
}
