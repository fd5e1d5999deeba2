/*
 * Reads cached configuration for each type from MediationConfigCache, using the package name
 * followed by the type name as the key. getLocalConfig collects the cached JSON objects into one
 * array and counts types whose cache is empty. getLocalConfigCFS lists every type together with
 * the cfmd5 of its cached "app" object.
 */
package com.xiaomi.miglobaladsdk.config.mediationconfig;

import common.AdLog;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUtils {

    /**
     * 从本地缓存中读取各配置类型的云控配置；缓存为空时记录一次返回为空的次数。
     * @param context
     * @param configTypes
     * @return 配置的 JSON 数组字符串，没有任何缓存时返回 null
     */
    public static String getLocalConfig(Context context, String[] configTypes) {
        MediationConfigCache cache = MediationConfigCache.getInstance(context);
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < configTypes.length; i++) {
                String configCache = cache.getCache(context.getPackageName() + configTypes[i]);
                // 存储的结果为空
                if (TextUtils.isEmpty(configCache)) {
                    cache.saveReturnEmpty(configTypes[i]);
                } else {
                    JSONObject jsonObject = new JSONObject(configCache);
                    jsonArray.put(jsonObject);
                }
            }
            // Returns null rather than "[]" when no type had a cache. A malformed cached string
            // also ends in null through the catch below.
            if (jsonArray.length() != 0) {
                return jsonArray.toString();
            }
        } catch (JSONException e) {
            AdLog.logError("ConfigUtils", "getCloudConfig", e);
        }
        return null;
    }

    public static String getLocalConfigCFS(Context context, String[] configTypes) {
        MediationConfigCache cache = MediationConfigCache.getInstance(context);
        ArrayList<Config> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < configTypes.length; i++) {
                String configCache = cache.getCache(context.getPackageName() + configTypes[i]);
                String ts = "";
                // A type with no cache, or with no "app" object, still gets an entry, with md5 "".
                if (!TextUtils.isEmpty(configCache)) {
                    JSONObject jsonObject = new JSONObject(configCache);
                    JSONObject appJson = jsonObject.optJSONObject("app");
                    if (appJson != null) {
                        ts = appJson.optString("cfmd5");
                    }
                }
                Config config = new Config(configTypes[i], ts);
                arrayList.add(config);
            }
            // ArrayList.toString joins the entries, e.g. [{"cfmd5":"abc","ct":"banner"},
            // {"cfmd5":"","ct":"native"}]. Here ct is the type name, not the cached JSON.
            return arrayList.toString();
        } catch (JSONException e) {
            AdLog.logError("ConfigUtils", "getCloudConfigCFS", e);
        }
        return "";
    }
}
