/*
 * Public entry point for fetching mediation configuration. init must first be called with a
 * non-null context; after that, getCloudConfig and getStyleCloudConfig check their arguments and
 * hand off to MediationConfigManager. A rejected call only logs an error and returns, so its
 * listener is never called. The staging switch is stored in ConstantManager and read when a
 * request starts.
 */
package com.xiaomi.miglobaladsdk.config.mediationconfig;

import common.AdLog;

import app.finder.startup.AppContext;

import util.AppConfig;

import android.content.Context;

public class MediationConfigProxySdk {
    /**
     * State codes and extra keys made available to callers; no method in this class uses them.
     */
    public static final int STATE_CONFIG_FAILED = -100;
    public static final int STATE_CONFIG_GET = -1;
    public static final int STATE_CONFIG_SUCCESS = -200;
    public static final String ERR_CODE = "error_code";
    public static final String ERR_MSG = "error_msg";
    public static final String RETRY_NUM = "retry_times";
    public static final String GET_CONFIG_FROM_CACHE = "get config from cache";

    /**
     * volatile makes a flag set by init on one thread visible to getCloudConfig on another.
     */
    private static volatile boolean initialized = false;

    private static boolean checkInitialized() {
        if (initialized) {
            return true;
        } else {
            AdLog.logError(MediationConfigProxySdk.class.getSimpleName(),
                    "You must init MediationConfigSdk before use it !");
            return false;
        }
    }

    public static void init(Context context) {
        if (context == null) {
            AdLog.logError(MediationConfigProxySdk.class.getSimpleName(), "context can not be null !");
            return;
        }
        // The flag is set before the application context is handled, and nothing here sets it back
        // to false.
        initialized = true;
        // Only the first context to reach this point is stored. The application context is
        // preferred, and the given context is used when getApplicationContext() returns null.
        if (AppContext.context == null) {
            int appConfigValue = AppConfig.appConfigValue;
            AppContext.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static void getCloudConfig(Context context, int mediationSdkVersion, final String[] configTypes,
                                      String mediationVersion, boolean isThirdSDK, OnConfigListener configListener) {
        if (!checkInitialized()) {
            return;
        }
        // mediationVersion is not checked and may be null, and a version of 0 counts as missing.
        // For example, a configTypes array of length 0 logs an error and returns without calling
        // the listener.
        if (context == null || mediationSdkVersion == 0 || configTypes == null || configTypes.length == 0 || configListener == null) {
            AdLog.logError("MediationConfigManager", "The params of context, mediationSdkVersion, configTypes, " +
                    "configListener cannot be null or 0!");
            return;
        }
        MediationConfigManager.getCloudConfig(context, mediationSdkVersion, configTypes, mediationVersion, isThirdSDK, configListener);
    }

    public static void getStyleCloudConfig(Context context, int mediationSdkVersion, final String[] configTypes,
                                           String mediationVersion, String styleAppVersion, OnConfigListener configListener) {
        // Same checks as getCloudConfig; styleAppVersion is not checked.
        if (!checkInitialized()) {
            return;
        }
        if (context == null || mediationSdkVersion == 0 || configTypes == null || configTypes.length == 0 || configListener == null) {
            AdLog.logError("MediationConfigManager", "The params of context, mediationSdkVersion, configTypes, " +
                    "configListener cannot be null or 0!");
            return;
        }
        MediationConfigManager.getStyleCloudConfig(context, mediationSdkVersion, configTypes,
                mediationVersion, styleAppVersion, configListener);
    }

    /**
     * 设置开启灰度环境
     *
     */
    public static void setStaging() {
                // The switch is read by MediationConfigManager when a request starts and by
                // LogInterceptor for each request.
                ConstantManager.getInstace().setsUseStaging(true);
    }

    /**
     * 设置关闭灰度环境（默认）
     *
     */
    public static void setStagingOff() {
                ConstantManager.getInstace().setsUseStaging(false);
    }


    /**
     * MediationConfigManager forwards the one-argument form only for style requests and the
     * three-argument form for both kinds of request.
     */
    public interface OnConfigListener {

        /**
         * Callback method that reminds the user of get mediationConfig successful.
         *
         * @param content Response from mediationConfig.
         */
        void onConfig(String content);

        /**
         * Callback method that reminds the user of get mediationConfig failed.
         *
         * @param content      Response from mediationConfig.
         * @param errorCode    Error code of request.
         * @param errMsg Cause of failure.
         */
        void onConfig(String content, int errorCode, String errMsg);

    }
}
