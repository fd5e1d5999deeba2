/*
 * Packs one task's log files into a zip in a per-task folder under the app cache, then uploads
 * each file in that folder. upload first calls prepareUploadLog. That step deletes cache entries
 * of other tasks. Unless an earlier pack for this task is still waiting, it then zips the regular
 * files of logDirPath, sorted by FileComparator and capped by MAX_UPLOAD_BYTES. doUpload then
 * sends each file with app, device, task and file-name parameters, deletes each file the server
 * accepts, and removes the folder once it is empty. One instance is cached and replaced whenever
 * the task id or log path changes.
 */
package com.xiaomi.onetrack.task;

import app.dispatch2.StringFormatter;

import paths.FileNamesKt;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.onetrack.OneTrack;
import com.xiaomi.onetrack.core.CallbackTask;
import com.xiaomi.onetrack.context.AppContext;
import com.xiaomi.onetrack.net.HttpUploader;
import com.xiaomi.onetrack.net.NetworkChecker;
import com.xiaomi.onetrack.util.DeviceIdPolicy;
import com.xiaomi.onetrack.util.DeviceIdProvider;
import com.xiaomi.onetrack.util.DeviceUtil;
import com.xiaomi.onetrack.util.FileUtil;
import com.xiaomi.onetrack.util.LogUtil;
import com.xiaomi.onetrack.util.TimeUtil;
import com.xiaomi.onetrack.util.UrlProvider;
import com.xiaomi.onetrack.util.oaid.OaidHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UploadLogTaskManager {
    private static final String TAG = "UploadLogTaskManager";
    private static final String KEY_APP_ID = "a";
    private static final String KEY_DEVICE_ID = "d";
    private static final String KEY_TASK_ID = "t";
    private static final String KEY_FILE_NAME = "f";
    /**
     * 10485760 is 10 × 1024 × 1024 bytes. filterFilesBySize stops adding files once the running
     * total would pass it.
     */
    private static final long MAX_UPLOAD_BYTES = 10485760L;
    /**
     * volatile so the unlocked first read in getInstance sees a fully built instance.
     */
    private static volatile UploadLogTaskManager instance;
    private String appId;
    private int taskId;
    private String logDirPath;

    private UploadLogTaskManager(String appId, int taskId, String logDirPath) {
        this.appId = appId;
        this.taskId = taskId;
        this.logDirPath = logDirPath;
    }

    /**
     * Double-checked creation that reuses the cached instance only when both taskId and logDirPath
     * match. appId is not part of the match, so a reused instance keeps the appId it was built
     * with.
     */
    public static UploadLogTaskManager getInstance(String appId, int taskId, String logDirPath) {
        UploadLogTaskManager current = instance;
        if (current == null || current.taskId != taskId || !TextUtils.equals(current.logDirPath, logDirPath)) {
            synchronized (UploadLogTaskManager.class) {
                current = instance;
                if (current == null || current.taskId != taskId || !TextUtils.equals(current.logDirPath, logDirPath)) {
                    current = new UploadLogTaskManager(appId, taskId, logDirPath);
                    instance = current;
                }
            }
        }
        return current;
    }

    /**
     * Returns doUpload's result. True means the task folder was already empty or was emptied by
     * accepted uploads. False covers no network, a missing folder, a rejected file or any
     * exception.
     */
    public boolean upload() {
        try {
            prepareUploadLog();

            return doUpload();
        } catch (Exception e) {
            LogUtil.error(TAG, "uploadLog error: ", e);
        }

        return false;
    }

    private void prepareUploadLog() {
        String cacheDirPath = getCacheDirPath();
        String uploadDirPath = getUploadDirPath();
        if (TextUtils.isEmpty(cacheDirPath) || TextUtils.isEmpty(uploadDirPath)) {
            LogUtil.info(TAG, "prepareUploadLog, but uploadRootDir or uploadDir path is empty");
            return;
        }

        File uploadRootDir = new File(cacheDirPath);
        File uploadDir = new File(uploadDirPath);
        // With no root folder there is nothing of other tasks to delete. mkdirs creates the root
        // together with the task folder.
        if (!uploadRootDir.exists()) {
            //如果此路径不存在，则创建路径
            if (!uploadDir.mkdirs()) {
                LogUtil.info(TAG, "prepareUploadLog, but create uploadDir failed");
            }
        } else {
            //删除其他目录的文件
            deleteOtherTaskFiles(uploadRootDir);

            if (uploadDir.exists()) {
                //如果此目录存在了，且非空，说明上次的文件还没上传成功
                if (uploadDir.listFiles().length > 0) {
                    LogUtil.info(TAG, "prepareUploadLog, but uploadDir has files");
                    // Returning here skips moveLogs, so no new zip is made until doUpload has
                    // emptied the folder.
                    return;
                }
            } else {
                if (!uploadDir.mkdirs()) {
                    LogUtil.info(TAG, "prepareUploadLog, but create uploadDir failed");
                    return;
                }
            }
        }

        //打包日志到上传目录
        moveLogs();
    }

    /**
     * Root of all task folders, which is the cache dir plus "/u/". It is null when getCacheDir
     * returns null, and then both prepareUploadLog and doUpload stop early.
     */
    private String getCacheDirPath() {
        File file = AppContext.getContext().getCacheDir();
        if (file != null) {
            return file.getPath() + "/u/";
        } else {
            Log.e(LogUtil.getTag(TAG), "Fail to getCacheDir");
            return null;
        }
    }

    private String getUploadDirPath() {
        String dirRootPath = getCacheDirPath();
        if (TextUtils.isEmpty(dirRootPath)) {
            return null;
        }

        // The task folder is built from the root and the task id. deleteOtherTaskFiles keeps only
        // root entries named exactly as the task id.
        return FileNamesKt.joinPath(StringFormatter.normalize(dirRootPath), taskId, "/");
    }

    private void moveLogs() {
        try {
            if (TextUtils.isEmpty(logDirPath)) {
                LogUtil.warn(TAG, "moveLogs, but log path is empty");
                return;
            }

            //如果此路径不存在则退出
            File logFolder = new File(logDirPath);
            // A missing path or a plain file both end here without creating any zip.
            if (!logFolder.exists() || !logFolder.isDirectory()) {
                LogUtil.warn(TAG, "moveLogs, but debugLogDir not exist or not a directory");
                return;
            }

            //需要上传的日志列表
            File[] files = logFolder.listFiles();
            if (files == null || files.length == 0) {
                LogUtil.warn(TAG, "moveLogs, but debugLogDir(" + logDirPath + ") is empty!");
                return;
            }

            //只保留普通文件
            List<File> fileList = new ArrayList<>();
            for (File file : files) {
                // Subfolders are skipped, and their contents are never packed.
                if (file.isFile()) {
                    fileList.add(file);
                }
            }

            //排序文件列表
            Collections.sort(fileList, new FileComparator(this));

            //打包并移动日志文件
            String zipPath = getUploadDirPath() + taskId + "_" + TimeUtil.getDateString() + ".zip";
            // Only the leading files of the sorted list that fit under the size cap go into the
            // zip.
            FileUtil.zipFiles(filterFilesBySize(fileList), zipPath);

        } catch (Exception e) {
            LogUtil.error(TAG, "moveLogs error: ", e);
        }
    }

    private boolean doUpload() {
        LogUtil.info(TAG, "doUpload");
        // The three gates (connectivity, CallbackTask's network-access flag, system-traffic-only
        // mode) each return false. The caller then leaves the config unmarked, and a later call
        // retries.
        if (!NetworkChecker.isConnected()) {
            LogUtil.info(TAG, "network is not connected, skip it!");
            return false;
        }

        if (!CallbackTask.isNetworkAccessEnabled()) {
            LogUtil.info(TAG, "network access disable, skip it!");
            return false;
        }

        if (OneTrack.isUseSystemNetTrafficOnly()) {
            LogUtil.info(TAG, "onetrack use system net traffic only, skip it!");
            return false;
        }

        String uploadDirPath = getUploadDirPath();
        LogUtil.info(TAG, "doUpload, uploadDirPath: " + uploadDirPath);
        if (TextUtils.isEmpty(uploadDirPath)) {
            LogUtil.info(TAG, "doUpload, but uploadDirPath is empty");
            return false;
        }

        File uploadDir = new File(uploadDirPath);
        if (!uploadDir.exists()) {
            LogUtil.info(TAG, "doUpload, but uploadDir not exist");
            return false;
        }

        try {
            File[] packFiles = uploadDir.listFiles();
            // An empty folder counts as success, so the caller marks the config uploaded, but the
            // folder itself is left in place.
            if (packFiles == null || packFiles.length == 0) {
                LogUtil.info(TAG, "doUpload, but uploadDir is empty");
                return true;
            }

            // Files go in the order listFiles returns them, one HTTP request each. The device id
            // is worked out again for every file.
            for (File file : uploadDir.listFiles()) {
                LogUtil.info(TAG, "doUpload, upload file: " + file.getName());

                String url = UrlProvider.getInstance().getUploadUrl();
                HashMap<String, String> params = new HashMap<>();
                params.put(KEY_APP_ID, appId);

                String deviceId;
                // The policy chooses between the IMEI, then MEID, then DeviceIdProvider chain and
                // the OAID.
                if (DeviceIdPolicy.useImei()) {
                    //优先获取imei，如果获取失败，尝试取meid
                    deviceId = DeviceUtil.getImei(AppContext.getContext());
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = DeviceUtil.getMeid(AppContext.getContext());
                    }

                    //如果imei、meid都获取不到，则降级到deviceId上
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = DeviceIdProvider.getInstance().getDeviceId();
                    }
                } else {
                    deviceId = OaidHelper.getInstance().getOaid(AppContext.getContext());
                }

                params.put(KEY_DEVICE_ID, deviceId);
                params.put(KEY_TASK_ID, String.valueOf(taskId));
                params.put(KEY_FILE_NAME, file.getName());

                LogUtil.info(TAG, "doUpload, parameters: " + params);
                String ret = HttpUploader.upload(url, params, file);
                // A body that is not JSON throws and is caught below, which returns false. optInt
                // yields 0 when "code" is absent, so a JSON object without that key is also
                // treated as accepted.
                JSONObject resObj = !TextUtils.isEmpty(ret) ? new JSONObject(ret) : null;
                if (resObj != null) {
                    int resultCode = resObj.optInt("code");
                    // Only code 0 deletes the file. Any other code, or an empty body, stops the
                    // loop and keeps this file and all later ones for the next call.
                    if (resultCode == 0) {
                        //上传成功，删除此文件
                        file.delete();
                    } else {
                        //上传失败，先终止循环，保留此task，等待下次再上传
                        break;
                    }
                } else {
                    //上传失败，先终止循环，保留此task，等待下次再上传
                    break;
                }
            }

            //在上传完所有文件后，判断目录是否已经为空，如果为空，则删除此目录（说明已经上传成功了）
            if (uploadDir.listFiles().length == 0) {
                LogUtil.info(TAG, "upload task : " + taskId + " is done");
                // Reached only when every file was accepted. Otherwise the method falls through to
                // false and the folder stays for a retry.
                uploadDir.delete();
                return true;
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "doUpload error: ", e);
        }

        return false;
    }

    /**
     * Called only when the root exists. It deletes every entry of the root, file or folder, whose
     * name differs from the task id, so only one task's pack survives. With taskId 7, "7" is kept
     * and "5" is deleted.
     */
    private void deleteOtherTaskFiles(File fatherDir) {
        File[] files = fatherDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (!String.valueOf(taskId).equals(file.getName())) {
                //当前目录下不是本次task的临时文件夹，删除
                FileUtil.delete(file);
            }
        }
    }

    /**
     * Greedy prefix over the sorted list. Files are added while the total stays within
     * MAX_UPLOAD_BYTES, and the walk stops at the first file that would exceed it, even if later
     * smaller files would fit. For sizes 6, 5 and 1 MiB, only the first is kept.
     */
    private List<File> filterFilesBySize(List<File> sortedFileList) {
        List<File> filteredFileList = new ArrayList<>();
        if (sortedFileList == null || sortedFileList.isEmpty()) {
            LogUtil.warn(TAG, "sortedFileList is empty!");
            return filteredFileList;
        }
        long totalSize = 0;
        for (File file : sortedFileList) {
            // Null or missing entries are skipped without ending the walk.
            if (file == null || !file.exists() || file.length() < 0) {
                LogUtil.info(TAG, "Skip invalid file " + (file == null ? "null" : file.getAbsolutePath()));
                continue;
            }
            long fileSize = file.length();
            long newTotalSize = totalSize + fileSize;
            if (newTotalSize <= MAX_UPLOAD_BYTES) {
                filteredFileList.add(file);
                totalSize = newTotalSize;
                LogUtil.info(TAG, "Add file " + file.getName() + ", file size: " + fileSize + " B" + ", total size: " + totalSize + " B");
            } else {
                break;
            }
        }
        LogUtil.info(TAG, "Filter finish, list size: " + filteredFileList.size() + ", total bytes: " + totalSize);
        return filteredFileList;
    }
}
