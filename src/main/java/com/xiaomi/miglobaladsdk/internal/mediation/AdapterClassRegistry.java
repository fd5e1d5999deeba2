/*
 * Decides which mediation adapter configuration classes to load. A static table maps short network
 * keys to fully qualified class names. getAdapterClasses keeps only the entries whose key
 * DspConfigManager reports as enabled, and falls back to a fixed set of three when none are
 * enabled.
 */
package com.xiaomi.miglobaladsdk.internal.mediation;

import common.AdLog;

import app.js.coroutine.AccessibilityUtils;

import com.xiaomi.miglobaladsdk.internal.AdConfig.DspConfigManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class AdapterClassRegistry {
    /**
     * Maps each key to a class name; HashMap iteration order is unspecified, so the returned set
     * does not follow the order of the puts below.
     */
    private static final HashMap<String, String> adapterClassNames = new HashMap(10);

    static {
        adapterClassNames.put("mi", "com.xiaomi.mobileads.columbus.ColumbusAdapterConfiguration");
        adapterClassNames.put("ab", "com.xiaomi.mobileads.admob.AdmobAdapterConfiguration");
        adapterClassNames.put("fb", "com.xiaomi.mobileads.facebook.FacebookAdapterConfiguration");
        adapterClassNames.put("mt", "com.xiaomi.mobileads.mytarget.MyTargetAdapterConfiguration");
        adapterClassNames.put("yd", "com.xiaomi.mobileads.yandex.YandexAdapterConfiguration");
        adapterClassNames.put("pg", "com.xiaomi.mobileads.pangle.PangleAdapterConfiguration");
        adapterClassNames.put("as", "com.xiaomi.mobileads.adsense.AdsenseAdapterConfiguration");
        adapterClassNames.put("ut", "com.xiaomi.mobileads.unity.UnityAdapterConfiguration");
        adapterClassNames.put("irs", "com.xiaomi.mobileads.ironsource.IronSourceAdapterConfiguration");
        adapterClassNames.put("al", "com.xiaomi.mobileads.applovin.ApplovinAdapterConfiguration");

    }

    /**
     * Builds a new mutable set on each call, so nothing a caller does to it reaches the static
     * table.
     */
    public static Set<String> getAdapterClasses() {
        Set<String> adapterClasses = new HashSet(10);

        for (Map.Entry<String, String> stringStringEntry : adapterClassNames.entrySet()) {
            Map.Entry<String, String> entry = (Map.Entry) stringStringEntry;
            // Enablement is looked up by the short key, e.g. "ab", not by the class name.
            if (DspConfigManager.isAdapterEnabled(entry.getKey())) {
                String value = entry.getValue();
                AdLog.debug("DefaultAdapterClasses", value);
                adapterClasses.add(value);
            }
        }

        // No adapter enabled by config: fall back to the default networks
        if (AccessibilityUtils.isEmpty(adapterClasses)) {
            // In this case the set ends up with exactly the three classes stored under keys "mi",
            // "ab" and "fb".
            adapterClasses.add(adapterClassNames.get("mi"));
            adapterClasses.add(adapterClassNames.get("ab"));
            adapterClasses.add(adapterClassNames.get("fb"));
        }

        return adapterClasses;
    }
}
