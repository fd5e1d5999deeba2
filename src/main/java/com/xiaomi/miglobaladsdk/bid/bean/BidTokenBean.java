/*
 * Gathers device data for a bid token: a region code, the device model and the advertising ID,
 * next to public fields that callers fill in. getCountry reads a system property first, then the
 * first system locale, then the default locale. getUserId creates the shared AdvertisingIdHelper
 * on first use and starts one background fetch with a 500 ms timeout. Callers off the main thread
 * then block until they are woken.
 */
package com.xiaomi.miglobaladsdk.bid.bean;

import tasks.CallbackTask;

import delayed.TimeoutTask;

import app.overlay.SearchUtils;

import common.AdLog;
import common.ThreadPools;

import app.finder.startup.AppContext;

import settings.AppConfig;

import advertising.AdPrefsHolder;
import advertising.AdvertisingIdHelper;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;

public class BidTokenBean {

    public Map<String, Object> map;

    public String mediationVersion;

    public String tagId;

    public String dspName;

    public String getCountry() {
        int appConfigValue = AppConfig.appConfigValue;
        // The empty default means the locale lookup below runs only when this property is missing
        // or empty.
        String countrySkip = SearchUtils.getSystemProperty("ro.miui.region", "");
        try {
            if (TextUtils.isEmpty(countrySkip)) {
                // LocaleList is reached through reflection. If the class or any method is missing,
                // the exception also skips the Locale.getDefault() fallback, so the method returns
                // "" in that case.
                Class<?> localeListClass = Class.forName("android.os.LocaleList");
                Method getDefaultMethod = localeListClass.getMethod("getDefault");
                Object localeList = getDefaultMethod.invoke(null);
                Method sizeMethod = localeList.getClass().getMethod("size");
                Object size = sizeMethod.invoke(localeList);
                if (size instanceof Integer && ((Integer) size).intValue() > 0) {
                    Method getMethod = localeList.getClass().getMethod("get", int.class);
                    Object locale = getMethod.invoke(localeList, 0);//第一个元素即为最优先
                    Method getCountryMethod = locale.getClass().getMethod("getCountry");
                    Object result = getCountryMethod.invoke(locale);
                    if (result instanceof String) {
                        countrySkip = (String) result;
                    }
                }
                if (TextUtils.isEmpty(countrySkip)) {
                    //兜底
                    countrySkip = Locale.getDefault().getCountry();
                }
            }
        } catch (Exception e) {
            AdLog.logError("AndroidUtils", "getRegion e : ", e);
        }
        return countrySkip;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getUserId() {
        // The first call creates the helper as not ready, with tracking limited and an empty ID.
        // Until the fetch updates these fields, getUserId returns "".
        if (AdvertisingIdHelper.instance == null) {
            AdvertisingIdHelper newHelper = new AdvertisingIdHelper();
            newHelper.ready = false;
            newHelper.fetchStarted = false;
            newHelper.advertisingId = "";
            newHelper.limitAdTracking = true;
            System.currentTimeMillis();
            AdvertisingIdHelper.instance = newHelper;
        }
        AdvertisingIdHelper helper = AdvertisingIdHelper.instance;
        if (!helper.ready) {
            // Locking and waiting both use the string literal, which the language interns, so
            // every caller shares one monitor. The inner ready check stops a thread that waited
            // for the lock from repeating work that another thread already finished.
            synchronized ("AdvertisingIdHelper") {
                if (!helper.ready) {
                    // fetchStarted makes the background task and the 500 ms timeout start once per
                    // helper, even when several threads arrive before ready is set.
                    if (!helper.fetchStarted) {
                        helper.fetchStarted = true;
                        ThreadPools.backgroundExecutor.execute(new CallbackTask(helper, 17));
                        AppContext.mainHandler.postDelayed(new TimeoutTask(helper), 500L);
                    }
                    // 非主线程时等待广告 ID 获取结果
                    if (!AppConfig.isMainThread()) {
                        // wait() releases the monitor and blocks until a thread notifies on the
                        // same interned string. The main thread skips this, so it is never blocked
                        // here.
                        try {
                            "AdvertisingIdHelper".wait();
                        } catch (Exception exception) {
                            AdLog.logError("AdvertisingIdHelper", "stack error:", exception);
                        }
                    }
                }
            }
        }
        // When the fetch left no ID, the value saved under "google_advertising_id" is used. It is
        // written back onto the helper, so later calls skip this lookup.
        if (TextUtils.isEmpty(helper.advertisingId)) {
            helper.advertisingId = AdPrefsHolder.instance.preferences.getString("google_advertising_id", "");
        }
        // limitAdTracking wins over any ID: while it is true the result is "", even if a stored ID
        // exists.
        return helper.limitAdTracking ? "" : helper.advertisingId;
    }
}
