/*
 * Entry point that takes the host app's context, app id and consent, and sets up shared context,
 * debug flags, networking, privacy and the advertising-id helper before starting mediation setup.
 * That setup runs on the calling thread when stored config is ready, and on a background executor
 * otherwise. State lives in static fields: the initializing and initialized flags, the stored
 * consent, and, after an exception during setup, the extra string, crash-monitor flag and a soft
 * reference to the context that retryInit reuses. setGDPRConsent must be called before
 * applicationInit or init fails, and outcomes reach the caller's listener on the UI thread and are
 * mirrored into an optional InitListener.
 */
package com.xiaomi.miglobaladsdk;

import common.AdLog;
import common.ThreadPools;

import ad.omid.AppContextHolder;
import app.finder.startup.AppContext;
import core.DeviceProvisionObserver;
import storage.PreferenceStore;

import util.AppConfig;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.crash.monitor.CrashHandler;
import app.js.coroutine.AccessibilityUtils;

import com.xiaomi.debug.DebugChecker;
import com.xiaomi.miglobaladsdk.config.mediationconfig.ConstantManager;
import com.xiaomi.miglobaladsdk.config.mediationconfig.MediationConfigCache;
import com.xiaomi.miglobaladsdk.config.mediationconfig.MediationConfigProxySdk;
import com.xiaomi.miglobaladsdk.internal.adapter.AdapterConfig;
import com.xiaomi.miglobaladsdk.internal.mediation.AdapterConfigurationManager;
import com.xiaomi.miglobaladsdk.internal.mediation.NativeAdLoaderFactory;
import com.xiaomi.miglobaladsdk.internal.config.ConfigStore;
import com.xiaomi.miglobaladsdk.internal.AdConfig.DspConfigManager;
import com.xiaomi.miglobaladsdk.internal.config.StyleConfigManager;
import com.xiaomi.miglobaladsdk.internal.init.InitListener;
import com.xiaomi.miglobaladsdk.internal.init.InitTracker;
import com.xiaomi.miglobaladsdk.internal.loader.LoaderStore;
import com.xiaomi.miglobaladsdk.internal.privacy.PrivacyInitializer;
import com.xiaomi.miglobaladsdk.internal.privacy.PrivacyStatus;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.ThreadHelper;
import com.xiaomi.utils.ThrowableCaughtRunnable;
import com.xiaomi.utils.internal.gaid.AdvertisingIdHelper;
import com.xiaomi.utils.network.OkHttpClientHolder;
import com.zeus.gmc.sdk.mobileads.msa.analytics.experience.PubsubUserExperienceObserver;
import com.zeus.gmc.sdk.mobileads.msa.analytics.util.AnalyticsSdkConfig;

import report.AppReportHelper;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.List;

public abstract class MiAdManager {
    /**
     * Stored only after the empty and consent checks pass; checkShouldRetry requires it non-empty,
     * so only an attempt that got past validation can be retried.
     */
    private static String appId;
    private static String appVersionCode;
    private static String sessionFrom;
    private static String initExtra;
    /**
     * Volatile because these flags are read from other threads; applicationInit sets initializing
     * true, and it is cleared by reportInitFailure or by the success callback in doInitSdk.
     */
    private static volatile boolean initialized = false;
    private static volatile boolean initializing = false;
    private static InitListener initListener = null;
    /**
     * Boxed so that null means consent was never set; applicationInit rejects null, while an
     * explicit false is accepted and handed to Commons.setPersonalAd.
     */
    private static Boolean gdprConsent = null;

    public static boolean setInitializing(boolean z2) {
        initializing = z2;
        return z2;
    }

    /**
     * 初始化sdk
     */
    public static void initSdk(Context context, AdapterConfig appSetting, boolean z2, final SdkInitializationListener initializationListener) {
        doInitSdk(context, appSetting, z2, initializationListener);
    }

    public static void clearCache() {
        clearConfig();
    }

    /**
     * Every applicationInit overload forwards to the six-argument form, defaulting extra to "",
     * appSetting to null and the crash-monitor flag to false where they are omitted.
     */
    public static void applicationInit(Context context, String appId, AdapterConfig appSetting, SdkInitializationListener initializationListener) {
        applicationInit(context, appId, "", appSetting, initializationListener);
    }

    public static InitListener getInitListener() {
        return initListener;
    }

    public static void notifyInitFailure(SdkInitializationListener initializationListener, String errorMsg) {
        reportInitFailure(initializationListener, errorMsg);
    }

    /** 在主线程回调初始化失败 */
    private static void dispatchInitFailure(final SdkInitializationListener initializationListener, final String errorMsg) {
        if (AppConfig.isMainThread()) {
            reportInitFailure(initializationListener, errorMsg);
        } else {
            ThreadHelper.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyInitFailure(initializationListener, errorMsg);
                }
            });
        }
    }

    public static void applicationInit(Context context, String appId, String extra, AdapterConfig appSetting, SdkInitializationListener initializationListener) {
        applicationInit(context, appId, extra, appSetting, false, initializationListener);
    }

    /**
     * Only a NewSdkInitializationListener receives the message; a plain listener or null gets no
     * failure callback, but the initializing flag and any InitListener are still reset.
     */
    private static void reportInitFailure(SdkInitializationListener initializationListener, String errorMsg) {
        if (initializationListener instanceof NewSdkInitializationListener) {
            ((NewSdkInitializationListener) initializationListener).onInitializationFailed(errorMsg);
        }

        setInitializing(false);
        if (getInitListener() != null) {
            getInitListener().setInitialized(false);
        }
    }

    public static boolean setInitialized(boolean z2) {
        initialized = z2;
        return z2;
    }

    /**
     * Set only in the catch block of applicationInit and cleared by retryInit; checkShouldRetry
     * reads it.
     */
    private static volatile boolean initFailed = false;

    public static long getInitStartTime() {
        return initStartTime;
    }

    /**
     * Millisecond time of the latest applicationInit call, reused as the start time in init-finish
     * reports.
     */
    private static long initStartTime = 0L;

    /**
     * The empty appId, null context and missing consent cases return early without setting
     * initFailed, so checkShouldRetry stays false for them; only an exception thrown after
     * validation stores retry state.
     */
    public static void applicationInit(final Context mContext, final String appId, final String extra, final AdapterConfig appSetting, final boolean z2, final SdkInitializationListener initializationListener) {
        initStartTime = System.currentTimeMillis();

        // Records this start with tag 1; SdkInitProvider records its own creation time with tag 0.
        InitTracker.record(initStartTime, 1);

        // Stays true until a failure report or the success callback resets it; the early returns
        // below reset it through dispatchInitFailure.
        setInitializing(true);

        try {
            if (TextUtils.isEmpty(appId) || mContext == null) {
                dispatchInitFailure(initializationListener, "Context or AppId cannot be null or empty");
                return;
            }
            if (gdprConsent == null) {
                dispatchInitFailure(initializationListener, "init failed, please call method setGDPRConsent()");
                AdLog.e("MiAdManager", "init failed please call method setGDPRConsent()");
                return;
            }

            //初始化context和appId
            MiAdManager.appId = appId;
            // Only the first non-null context is kept, and the application context is preferred so
            // the shared reference is not tied to the caller's component.
            if (AppContext.context == null) {
                AppContext.context = (mContext == null || mContext.getApplicationContext() == null) ? mContext :
                        mContext.getApplicationContext();
            }

            // Debug checks are queued on an executor, so the log level and staging flags they set
            // may not be applied yet when the later steps here run.
            initDebugSetting(mContext);

            // gdprConsent is known non-null here because the check above returned otherwise.
            Commons.setPersonalAd(AppContext.getContext(), gdprConsent);

            OkHttpClientHolder.initialize(AppContext.getContext());

            InitTracker.init(AppContext.getContext());

            /** 提前诉求广告ID */
            AdvertisingIdHelper.getInstance().initAdvertising();

            PrivacyInitializer.init();

            Context context = AppContext.getContext();
            if (context != null) {
                try {
                    // Watches the device_provisioned secure setting, including descendant URIs; a
                    // registration failure is only logged and does not stop init.
                    context.getContentResolver().registerContentObserver(
                            Settings.Secure.getUriFor("device_provisioned"), true, DeviceProvisionObserver.observer);
                } catch (Exception e) {
                    AdLog.warn("MIUI", "registerDeviceProvisionedObserver failed", e);
                }
            }

            // When stored config is ready, mediation setup runs synchronously with the given
            // appSetting; otherwise it is queued on the cached executor through initSdk with a
            // null appSetting.
            boolean configReady = ConfigStore.isConfigReady();
            if (configReady) {
                doInitSdk(mContext, appSetting, z2, initializationListener);
            } else {
                ThreadHelper.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable("MiAdManager", "applicationInit") {
                    @Override
                    public void execute() {
                        initSdk(mContext, null, z2, initializationListener);
                    }
                });
            }
        } catch (Exception ex) {
            // appId was stored before any step that can throw, so after this checkShouldRetry
            // returns true. The saved context is held softly and may be reclaimed before retryInit
            // reads it. Example: if OkHttpClientHolder.initialize throws, the listener gets "Init
            // sdk error" and an init-finish event with code 10025 is reported.
            initFailed = true;
            initExtra = extra;
            lastCrashMonitor = z2;
            pendingContext = new SoftReference<>(mContext);

            dispatchInitFailure(initializationListener, "Init sdk error");
            AdLog.error("MiAdManager", "Init sdk error", ex);


            AdReportHelper.reportEventInitFinish(String.valueOf(10025), "Init sdk crash", initStartTime);
        }
    }

    /**
     * Returns what it stored; the success callback calls it with null.
     */
    public static SoftReference setPendingContext(SoftReference softReference) {
        pendingContext = softReference;
        return softReference;
    }

    private static SoftReference pendingContext;
    private static boolean lastCrashMonitor = false;
    /**
     * Set true by retryInit and not cleared in this class, so checkShouldRetry signals at most one
     * retry.
     */
    private static volatile boolean retrying = false;

    /**
     * When z2 is true, installs CrashHandler as the process default uncaught-exception handler and
     * keeps the previous one. Crash keywords are added before the initialized check, so every call
     * with z2 true adds them again. Nothing is installed if the handler is already initialized or
     * if this is the app's ":crash" process.
     */
    private static void initCrashMonitor(boolean z2) {
        AdLog.log("MiAdManager", "initCrashMonitor: " + z2);
        if (!z2) return;

        Context mContext = AppContext.getContext();
        //初始化context
        if (AppContext.context == null) {
            AppContext.context = (mContext == null || mContext.getApplicationContext() == null) ? mContext :
                    mContext.getApplicationContext();
        }

        CrashHandler crashHandler = CrashHandler.instance;

        List<String> crashKeywords = InitTracker.crashKeywords;
        if (!AccessibilityUtils.isEmpty(crashKeywords)) {
            crashHandler.ignoredKeywords.addAll(crashKeywords);
        }

        Context context = AppContext.getContext();

        // Makes installation happen once per process; a second install would capture CrashHandler
        // itself as the previous handler.
        if (crashHandler.initialized) return;
        String processName = AppReportHelper.getProcessName();
        // For a package named com.example.app this gives "com.example.app:crash", and the monitor
        // is not installed into that process.
        String monitorProcessName = context.getPackageName() + ":crash";

        if (TextUtils.equals(monitorProcessName, processName)) {
            AdLog.i("CrashMonitor", "Skip monitor itself process");
            return;
        }

        String moduleName = "MEDIATION";

        if (TextUtils.isEmpty(moduleName)) {
            throw new IllegalArgumentException("moduleName can not null");
        } else {
            crashHandler.context = context;
            crashHandler.initialized = true;
            crashHandler.moduleName = moduleName;
            crashHandler.preferences = new PreferenceStore("zeus_crash_info");
            // Must be read before setDefaultUncaughtExceptionHandler, since afterwards the getter
            // would return crashHandler itself.
            crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
    }

    /**
     * Debug is on if /data/system/mad_debug exists; otherwise it reads the debug.mad.log system
     * property through reflection on android.os.SystemProperties, defaulting to false, and any
     * reflection error also leaves it false. Two other files separately switch staging config and
     * start DebugChecker.
     */
    private static void initDebugSetting(final Context context) {
        ThreadHelper.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable("MiAdManager", "initDebugSetting exception") {
            @Override
            public void execute() {
                boolean enable = new File("/data/system/mad_debug").exists();
                if (!enable) {
                    try {
                        Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
                        Method getMethod = systemPropertiesClass.getMethod("getBoolean", String.class,
                                boolean.class);
                        enable = (Boolean) getMethod.invoke(null, "debug.mad.log", Boolean.FALSE);
                    } catch (Exception e) {
                        AdLog.error("SProp", "Get exception", e);
                    }
                }

                // Both branches set every flag explicitly, so a later run after the debug file is
                // removed switches debug back off.
                if (enable) {
                    AdLog.log("MiAdManager", "mediation debugOn");
                    InitTracker.debugEnabled = true;
                    AdLog.level = 1000;
                    AnalyticsSdkConfig.setDebug(true);
                    CrashHandler.instance.debugMode = true;
                    OkHttpClientHolder.setLogEnabled(true);
                } else {
                    AdLog.log("MiAdManager", "mediation debugOff");
                    InitTracker.debugEnabled = false;
                    AdLog.level = 1;
                    AnalyticsSdkConfig.setDebug(false);
                    CrashHandler.instance.debugMode = false;
                    OkHttpClientHolder.setLogEnabled(false);
                }


                if (new File("/data/system/mad_staging").exists()) {
                    AdLog.log("MiAdManager", "mediation  stagingOn");
                    MediationConfigProxySdk.setStaging();
                } else {
                    AdLog.log("MiAdManager", "mediation  stagingOff");
                    MediationConfigProxySdk.setStagingOff();
                }

                // DebugChecker can also be started again from doInitSdk when only-main-process
                // mode is on and this file exists.
                if (new File("/data/system/mad_checker").exists()) {
                    DebugChecker.getInstance().start(context);
                }
            }
        });
    }

    /**
     * Stops with a failure when limit-ad-tracking is reported and PrivacyStatus is 0. Otherwise it
     * sets up the crash monitor and config, then asks AdapterConfigurationManager to initialize.
     * Its callback marks success, notifies the listener, starts autoload and clears the retry
     * context. A separate background task runs style config, the experience observer and cache
     * clearing, with no ordering against that callback.
     */
    private static void doInitSdk(final Context mContext, final AdapterConfig appSetting, final boolean z2, final SdkInitializationListener initializationListener) {
        //google adTracking 受限且 PrivacyStatus 为 0 时，不初始化
        if (AdvertisingIdHelper.getInstance().isLimitAdTrackingEnabledInInit() && PrivacyStatus.getStatus() == 0) {
            dispatchInitFailure(initializationListener, "Google adTracking limit and PrivacyStatus == 0");
            AdLog.e("MiAdManager", "Google adTracking limit and PrivacyStatus == 0");
            return;
        }

        // z2 is the crash-monitor flag; a retry passes the saved lastCrashMonitor value.
        initCrashMonitor(z2);

        /** mediation config 初始化 */
        MediationConfigProxySdk.init(AppContext.getContext());

        initProcessConfig(AppContext.getContext());

        /** 非多进程情况下，如果有debug 文件，就初始化debug */
        if (DspConfigManager.getInstance().isOnlyMainProcess() && new File("/data/system/mad_checker").exists()) {
            DebugChecker.getInstance().start(mContext);
        }

        AdapterConfigurationManager.getInstance().initialize(mContext, null, new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                // Marked initialized before the listener is called, so isInitialized already
                // returns true inside onInitializationFinished.
                MiAdManager.setInitialized(true);
                AdReportHelper.reportEventInitFinish("","Init success",getInitStartTime());
                // Uses the same main-thread rule as dispatchInitFailure; a null listener, as
                // retryInit passes, is skipped.
                if (AppConfig.isMainThread()) {
                    if (initializationListener != null) {
                        initializationListener.onInitializationFinished();
                    }
                } else {
                    ThreadHelper.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (initializationListener != null) {
                                initializationListener.onInitializationFinished();
                            }
                        }
                    });
                }


                /** 自动拉取Loader */
                ThreadPools.EXECUTOR.execute(new ThrowableCaughtRunnable("MiAdManager", "autoloadInterstitialAd") {
                    @Override
                    public void execute() {
                        LoaderStore.getInstance().autoLoad(null, 0);
                    }
                });

                MiAdManager.setInitializing(false);

                //初始化成功后重置状态
                setPendingContext(null);

                if (getInitListener() != null) {
                    getInitListener().setInitialized(true);
                }
            }
        });

        //初始化其他
        ThreadHelper.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable("MiAdManager", "initOthers") {
            @Override
            public void execute() {
                // Runs whatever the adapter initialization outcome turns out to be.
                StyleConfigManager.getInstance().init();

                AppContextHolder.INSTANCE.context = AppContext.getContext();

                //开启使用体验监控
                PubsubUserExperienceObserver.getInstance().register(AppContext.getContext());

                // Through clearConfig, the stored config is wiped only when ConfigStore reports
                // none, but the cache file is deleted every time.
                clearCache();
            }
        });
    }


    /**
     * Initializes DspConfigManager and then sets it inactive, in that order.
     */
    private static void initProcessConfig(Context context) {
        DspConfigManager.getInstance().init(context);

        DspConfigManager.getInstance().setActive(false);

    }

    /**
     * Short form: extra "" and appSetting null, with the crash-monitor flag false through the next
     * overload.
     */
    public static void applicationInit(Context context, String appId, SdkInitializationListener initializationListener) {
        applicationInit(context, appId, "", null, initializationListener);
    }

    public static void applicationInit(Context context, String appId, String extra, SdkInitializationListener initializationListener) {
        applicationInit(context, appId, extra, null, false, initializationListener);
    }

    public static void applicationInit(Context context, String appId, String extra, boolean z2, SdkInitializationListener initializationListener) {
        applicationInit(context, appId, extra, null, z2, initializationListener);
    }

    /**
     * When ConfigStore reports no config, DspConfigManager, the mediation cache and the store are
     * all reset; the cached file is deleted in either case.
     */
    private static void clearConfig() {
        if (!ConfigStore.hasConfig()) {
            DspConfigManager.getInstance().reset();
            MediationConfigCache.getInstance(AppContext.getContext()).clear();
            ConfigStore.clearStore();

            AdLog.i("MiAdManager", "clearConfigSP");
        }

        MediationConfigCache.getInstance(AppContext.getContext()).deleteCatchFile();
    }

    public static void addAdapterClass(String str, String str1) {
        NativeAdLoaderFactory.getInstance().registerAdapter(str, str1);
    }


    /**
     * 检查是否需要重新初始化,当SDK init失败时，并且没有在重新初始化，此时应该重新init
     */
    public static boolean checkShouldRetry() {
        // Example: the first init throws, so initFailed is true, retrying is false and appId is
        // set, giving true; after retryInit, retrying is true and this returns false.
        return initFailed && !retrying && !TextUtils.isEmpty(appId);
    }

    public static void disenableOnlyMainProcess() {
        DspConfigManager.getInstance().disableOnlyMainProcess();
    }

    /**
     * Matches the debug-on branch of initDebugSetting, except it leaves CrashHandler.debugMode and
     * staging unchanged.
     */
    public static void enableDebug() {
        InitTracker.debugEnabled = true;
        AdLog.level = 1000;
        AnalyticsSdkConfig.setDebug(true);
        OkHttpClientHolder.setLogEnabled(true);
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppVersionCode() {
        return appVersionCode;
    }

    /**
     * Picks one of two config keys depending on the staging flag in ConstantManager.
     */
    public static String getConfigKey() {
        return ConstantManager.getInstace().issUseStaging() ?
                "miglobaladsdk_commonappstaging" :
                "miglobaladsdk_commonapp";
    }

    public static Boolean getDarkMode() {
        return Commons.getDarkModeFromMedia();
    }
    public static String getSessionFrom() {
        return sessionFrom;
    }


    public static boolean isDebug() {
        return InitTracker.debugEnabled;
    }
    public static boolean isInitialized() {
        return initialized;
    }
    public static boolean isInitializing() {
        return initializing;
    }

    public static void onlyMainProcess() {
        DspConfigManager.getInstance().enableOnlyMainProcess();
    }


    /**
     * initFailed is cleared first, so a new exception sets it again. Stored appId, extra and crash
     * flag are reused with a null appSetting and a null listener, so the caller gets no callback.
     * If the soft reference was reclaimed, the context is null and validation fails with only the
     * flags reset.
     */
    public static void retryInit() {
        initFailed = false;
        retrying = true;
        try {
            AdLog.debug("MiAdManager", "retry applicationInit");
            Context context = pendingContext != null ? (Context) pendingContext.get() : null;
            applicationInit(context, appId, initExtra, null, lastCrashMonitor, null);
            pendingContext = null;
        } catch (Exception e) {
            AdLog.error("MiAdManager", "retry error", e);
        }

    }

    public static void setAppVersionCode(String str) {
        appVersionCode = str;
    }
    public static void setDarkMode(Boolean isDarkMode) {
        Commons.setDarkModeFromMedia(isDarkMode);
    }

    public static void setDefaultConfig(String key, boolean value) {
        DspConfigManager.getInstance().setDefaultConfig(key, value);
    }

    public static void setDefaultStyleConfig(@NonNull String absl) {
        StyleConfigManager.getInstance().setDefaultStyle(absl);
    }

    /**
     * Must be called before applicationInit; leaving it null makes init fail with a message asking
     * for this call.
     */
    public static void setGDPRConsent(Boolean bool) {
        gdprConsent = bool;
    }

    public static void setInitListener(InitListener initListener1) {
        initListener = initListener1;
    }

    public static void setPersonalizedAdEnabled(boolean z2) {
        Commons.setPersonalizedAdEnabled(z2);
    }

    public static void setSessionFrom(String str) {
        sessionFrom = str;
    }
}
