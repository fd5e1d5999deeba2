/*
 * Registers the Admob adapters with the ad loader and runs the Google mobile ads SDK
 * initialization once per process. initializeNetwork turns away calls made after the SDK is ready,
 * calls from secondary processes and repeat calls. It then builds a StatusEntry from the
 * KEY_APP_KEY meta-data value. From the main thread it hands the work to AdInitTask on a new
 * thread; from any other thread it calls initAdmobBlocked directly. initAdmobBlocked initializes
 * the SDK, registers test devices, sets sIsInitFinish and posts a StartupTask to the UI thread.
 * Adapters check isInitFinish or queue work through addInitFinishTaskQueue, and all state is
 * static and shared across the process.
 */
package com.xiaomi.mobileads.admob;

import ads_mobile_sdk.zzjx;
import ads_mobile_sdk.zzwk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Trace;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.google.android.libraries.ads.mobile.sdk.MobileAds;
import com.xiaomi.miglobaladsdk.loader.BaseAdapterConfiguration;
import com.xiaomi.utils.ThreadHelper;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import common.AdLog;
import app.privacy.StartupTask;
import app.ads2.AdInitTask;

import app.state.StatusValue;
import app.status.AdapterStatusProvider;
import app.status.StatusEntry;

public class AdmobAdapterConfiguration extends BaseAdapterConfiguration {

    private static final String TAG = "AdmobNextGenAdapterConfiguration";

    static final String FT_CTYPE = "ft_ctype";
    /**
     * AppKey
     */
    private static final String KEY_APP_KEY = "com.google.android.gms.ads.APPLICATION_ID";

    /**
     * Both properties are read only in test mode: PROP_MEDIA_TYPE fills sFtCType and
     * PROP_DEVICE_HASH supplies one extra test device hash.
     */
    private static final String PROP_MEDIA_TYPE = "debug.mad.abtype";
    private static final String PROP_DEVICE_HASH = "debug.mad.abhash";

    /**
     * init等操作，保证只执行一次
     */
    private static final AtomicBoolean sIsInitCalled = new AtomicBoolean(false);

    /**
     * SDK初始化是否完成。admob完成init后设置为true。在设置成true之前，各方法的逻辑是：
     * sIsInitFinish = false，addInitFinishTaskQueue()，将对应的task加入sInitFinishTaskQueue排队，同时执行SDK的初始化
     * sIsInitFinish = true， 同时 sInitFinishTaskQueue不为空，SDK初始化完毕，依次执行队列中的task，清空队列
     * sIsInitFinish = true， 同时 sInitFinishTaskQueue为空，SDK初始化完毕，退化成每个方法各自直接执行自己的task，addInitFinishTaskQueue()不是必须调用的
     */
    private static volatile boolean sIsInitFinish = false;

    /**
     * 广告类型和广告适配器的HashMap
     */
    private static final HashMap<String, String> adapterMap = new HashMap<>();

    /**
     * 广告SDK初始化完成前，需要初始化完成后再运行的任务
     */
    private static final List<Runnable> sInitFinishTaskQueue = new ArrayList<>();

    /**
     * 广告是否默认静音
     */
    public static boolean sStartMuted = true;

    /**
     * Guards only the sTestDeviceHashList reference, not the list contents, so initTestConfig
     * copies the list before adding to it.
     */
    private static final Object TEST_DEVICE_LIST_LOCK = new Object();

    /**
     * 测试设备的hash列表，初始化时注册到SDK
     */
    public static List<String> sTestDeviceHashList = null;

    static {
        // Keys are the ad type codes the loader asks for; "ab" and "abnb" both resolve to the
        // native adapter.
        adapterMap.put("ab", AdmobNativeAdapter.class.getName());
        adapterMap.put("abnb", AdmobNativeAdapter.class.getName());
        adapterMap.put("abb", AdmobBannerAdapter.class.getName());
        adapterMap.put("abi", AdmobInterstitialAdapter.class.getName());
        adapterMap.put("abr", AdmobRewardedVideoAdapter.class.getName());
        adapterMap.put("abo", AdmobAppOpenAdapter.class.getName());
    }

    /**
     * Set only in test mode, from PROP_MEDIA_TYPE; stays null otherwise.
     */
    private static String sFtCType = null;

    public static A4.IconAdPlacement sIconAdPlacement = A4.IconAdPlacement.UNSPECIFIED;

    /**
     * Leave this unchanged while a trace section is open, or a traceBegin and its traceEnd will
     * not pair up.
     */
    public static boolean sTraceEnabled = false;

    @WorkerThread
    private static void initAdmobBlocked(@NonNull Context context, boolean isTestMode, String specificHash, @NonNull StatusEntry entry) {
        traceBegin("init");
        MobileAds.initialize(context.getApplicationContext(), entry, new AdmobInitListener());
        traceEnd();
        AdLog.info(TAG, "init finish");

        // Test devices are registered before sIsInitFinish is set, so callers that wait on that
        // flag see the test configuration in place.
        initTestConfig(isTestMode, specificHash);

        sIsInitFinish = true;
        processPendingRequests();
    }

    private static void processPendingRequests() {
        // The same post also happens when the SDK was already initialized elsewhere, so both paths
        // end in this step.
        ThreadHelper.postOnUiThread(new StartupTask(5));
    }

    /**
     * 系统运行过程中，可以添加testdevice
     */
    private static void initTestConfig(boolean isTestMode, String specificHash) {
        // Takes the reference under the lock, so setTestDeviceHashList can replace the list while
        // this runs.
        List<String> hashList;
        synchronized (TEST_DEVICE_LIST_LOCK) {
            hashList = sTestDeviceHashList;
        }
        if (isTestMode) {
            if (!TextUtils.isEmpty(specificHash)) {
                if (hashList == null) {
                    hashList = new ArrayList<>(1);
                } else {
                    // Works on a copy so the stored list is not modified; for example, stored
                    // ["A"] with specificHash "B" gives ["A", "B"] here.
                    hashList = new ArrayList<>(hashList);
                }
                if (!hashList.contains(specificHash)) {
                    hashList.add(specificHash);
                }
                // Logged even when the hash was already present and not added again.
                AdLog.info(TAG, "Admob add test device: " + specificHash);
            }
            int sdkConstant = zzwk.j;
            AdLog.debug(TAG, "Admob nextgen sdk version:" + sdkConstant);
        }
        // Runs without test mode too whenever a list was set; with no list and no test mode
        // nothing is registered.
        if (hashList != null) {
            traceBegin("add test device");
            // The result is the collected hashes followed by the fixed hash, so ["A", "B"] becomes
            // ["A", "B", fixed], which is passed as a StatusValue to the zzjx chain.
            ArrayList testList = CollectionsKt.arrayListOf(
                    new String[]{"B3EEABB8EE11C2BE770B684D95219ECB"});
            testList.clear();
            testList.addAll(hashList);
            testList.add("B3EEABB8EE11C2BE770B684D95219ECB");

            StatusValue requestConfigBuilder = new StatusValue(testList);
            zzjx.zza.zza().zze().zzb(requestConfigBuilder);
            traceEnd();
        }
    }

    public static void setTestDeviceHashList(List<String> testDeviceHashList) {
        synchronized (TEST_DEVICE_LIST_LOCK) {
            sTestDeviceHashList = testDeviceHashList;
        }
    }

    /**
     * Reports finished if either this class's flag or the SDK's own flag is set.
     */
    public static boolean isInitFinish() {
        boolean bInit = sIsInitFinish;
        if (!bInit) {
            bInit = MobileAds.initialized;
        }
        return bInit;
    }

    /**
     * The queue is an unsynchronized ArrayList, so adds here and the drain in runPendingTasks must
     * stay on the main thread.
     */
    @MainThread
    public static void addInitFinishTaskQueue(Runnable task) {
        if (MobileAds.initialized || sIsInitFinish) {
            task.run();
        } else {
            sInitFinishTaskQueue.add(task);
        }
    }

    public static void runPendingTasks() {
        // Runs queued tasks in the order they were added, then empties the queue.
        for (Runnable task : sInitFinishTaskQueue) {
            task.run();
        }
        sInitFinishTaskQueue.clear();
    }

    /**
     * True only for Boolean true under is_non_personalized_ad; a null map, a missing key or a
     * non-Boolean such as the string "true" gives false.
     */
    public static boolean isNonPersonalizedAdsUser(Map<String, Object> mapParam) {
        if (mapParam == null) {
            return false;
        }
        String key = "is_non_personalized_ad";
        boolean nonPersonalizedAd = false;
        if (mapParam.containsKey(key)) {
            Object ng = mapParam.get(key);
            if (ng instanceof Boolean) {
                nonPersonalizedAd = (boolean) ng;
            }
            AdLog.debug(TAG, "isNonPersonalizedAd: " + nonPersonalizedAd);
        }
        return nonPersonalizedAd;
    }

    /**
     * Returns floorPrice only when it is a non-empty String: "0.5" gives "0.5", while "", a Double
     * 0.5 or a null map give null.
     */
    public static String getPriceFloor(Map<String, Object> adSdkConfig) {
        String floor = null;
        if (adSdkConfig != null) {
            String floorKey = "floorPrice";
            if (adSdkConfig.containsKey(floorKey)) {
                Object floorPrice = adSdkConfig.get(floorKey);
                if (floorPrice instanceof String) {
                    floor = (String) floorPrice;
                }
                if (TextUtils.isEmpty(floor)) {
                    floor = null;
                }
            }
        }
        return floor;
    }

    public static String getFtCType() {
        return sFtCType;
    }

    /**
     * Set true only in test mode when PROP_DEVICE_HASH is non-empty, and nothing in this class
     * resets it.
     */
    private static volatile boolean sCurrentIsSystemPropTestMode = false;

    public static boolean isSystemPropTest() {
        return sCurrentIsSystemPropTestMode;
    }

    @Override
    public Map<String, String> getAdapterMap() {
        // Returns the shared static map itself, not a copy.
        AdLog.info(TAG, "AdAdapter: " + adapterMap);
        return adapterMap;
    }

    @Override
    public void initializeNetwork(Context context, Map<String, Object> adSdkConfig) {
        if (sIsInitFinish) {
            return;
        }
        AdLog.log(TAG, "init SDK");
        if (context == null) {
            AdLog.error(TAG, "init SDK failed, context is null");
            return;
        }
        try {
            // check 'SDK already initialized' first
            if (MobileAds.initialized) {
                // This path skips initTestConfig, so test devices are not registered when the SDK
                // was started elsewhere.
                AdLog.warn(TAG, "init SDK failed, SDK already initialized");
                processPendingRequests();
                return;
            }
            //多进程情况判断进程
            if (!isDefaultProcess(context) && isOnlyMainProcess()) {
                // Placed before the once-only flag, so a rejected call from another process does
                // not use up the flag.
                return;
            }
            // make sure initializeNetwork() only be called once
            if (sIsInitCalled.getAndSet(true)) {
                return;
            }

            String appKey = getMetaData(context.getApplicationContext(), KEY_APP_KEY);
            // The once-only flag is already set by now, so a missing app ID ends initialization
            // for the rest of the process.
            if (appKey == null) {
                AdLog.error(TAG, "init SDK failed, appKey is null");
                return;
            }

            boolean isTestMode = isTestMode(adSdkConfig);

            String testDeviceHash = null;
            if (isTestMode) {
                sFtCType = getProp(PROP_MEDIA_TYPE);
                testDeviceHash = getProp(PROP_DEVICE_HASH);
                if (!TextUtils.isEmpty(testDeviceHash)) {
                    sCurrentIsSystemPropTestMode = true;
                }
                AdLog.debug(TAG, "init test mode");
            }

            new Bundle();

            // The entry pairs the app ID with a StatusValue holding only the fixed hash, and it
            // goes to MobileAds.initialize.
            StatusValue requestConfigBuilder = new StatusValue(CollectionsKt.arrayListOf(new String[]{"B3EEABB8EE11C2BE770B684D95219ECB"}));

            StatusEntry entry = new StatusEntry(appKey, requestConfigBuilder);

            // On the main thread the work moves to a new thread, so this method returns at once;
            // elsewhere initAdmobBlocked finishes before this method returns.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                new Thread(new AdInitTask(context, isTestMode, testDeviceHash, entry)).start();
            } else {
                initAdmobBlocked(context, isTestMode, testDeviceHash, entry);
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed; if sIsInitCalled was already set, later calls
            // return early without retrying.
            AdLog.error(TAG, "init SDK failed", e);
        }
    }

    public static void initAdmob(Context context, boolean isTestMode, String specificHash, StatusEntry entry) {
        initAdmobBlocked(context, isTestMode, specificHash, entry);
    }

    public static void logInitStatus(AdapterStatusProvider initsituation) {
        AdLog.info(TAG, "onAdapterInitializationComplete, status:" + initsituation);
    }

    /**
     * Pair each call with traceEnd on the same thread, since Trace sections nest per thread; begin
     * and end sit in separate methods.
     */
    @SuppressLint("UnclosedTrace")
    public static void traceBegin(String name) {
        if (sTraceEnabled) {
            Trace.beginSection("admob " + name);
        }
    }

    public static void traceEnd() {
        if (sTraceEnabled) {
            Trace.endSection();
        }
    }
}
