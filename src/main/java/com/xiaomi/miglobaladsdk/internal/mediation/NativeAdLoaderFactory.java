/*
 * Turns an ad configuration entry into a NativeAdLoader. Adapter class names are registered per
 * network key through registerAdapter. createNativeAdLoader takes the network key from the first
 * underscore-separated part of the entry's DSP name and rejects closed entries and limit-ad cases.
 * It then instantiates the registered class by reflection and wraps it with the entry's unit ID,
 * placement and timeout.
 */
package com.xiaomi.miglobaladsdk.internal.mediation;

import common.AdLog;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.internal.AdConfig.AdEventPayload;
import com.xiaomi.miglobaladsdk.internal.config.LimitAdChecker;
import com.xiaomi.miglobaladsdk.internal.session.SessionState;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NativeAdLoaderFactory {
    private static volatile NativeAdLoaderFactory instance;
    /**
     * Maps each network key to an adapter class name; re-registering a key replaces the earlier
     * class.
     */
    private final Map<String, String> adapters = new HashMap();

    public boolean registerAdapter(String type, String adapter) {
        this.adapters.put(type, adapter);
        return true;
    }

    /**
     * Returns a NativeAdLoader typed as Object, or null on any rejection or failure; exceptions
     * are logged, not thrown.
     */
    public Object createNativeAdLoader(Context context, AdEventPayload bean) {
        if (context == null || bean == null || TextUtils.isEmpty(bean.dspName)) {
            AdLog.error("NativeAdLoaderFactory", "context or bean or bean.name is null");
            return null;
        }

        try {
            String[] array = bean.dspName.split("_");
            // This can happen when dspName holds only underscores, because split drops trailing
            // empty strings.
            if (array.length == 0) {
                AdLog.info("NativeAdLoaderFactory", "config type: " + bean.dspName + " ,has error");
                return null;
            }

            // Example: dspName "AB_native_1" gives network "ab", which is matched against the
            // registered keys.
            String network = array[0].toLowerCase(Locale.ROOT);
            // A null parameter becomes the string "null" here.
            String adUnitId = String.valueOf(bean.parameter);
            String authoritativeId = bean.placement;
            String configName = bean.dspName;
            int timeout = bean.timeout;
            if (bean.isClosed) {
                AdLog.error("NativeAdLoaderFactory", "cloud server isClosed = true");
                return null;
            }

            if (LimitAdChecker.isLimitAd()) {
                boolean isLimitOn = SessionState.getSessionType() == 1;
                if (isLimitOn) {
                    // This is a substring test: under limit-ad with session type 1, any name
                    // containing "mi" anywhere passes.
                    if (!bean.dspName.contains("mi")) {
                        AdLog.error("NativeAdLoaderFactory", "google LimitAd");
                        return null;
                    }
                }
            }

            Object nativeAdAdapter;
            if (this.adapters.containsKey(network)) {
                AdLog.info("NativeAdLoaderFactory", "create NativeAdapter: " + configName + " [ adapterName: " + network + "]");
                nativeAdAdapter = instantiateAdapter(this.adapters.get(network));
            } else {
                AdLog.warn("NativeAdLoaderFactory", "unmatched native ad type: " + configName);
                nativeAdAdapter = null;
            }

            if (nativeAdAdapter != null) {
                // If the registered class is not a NativeAdAdapter, the cast throws and the catch
                // below leads to null.
                return new NativeAdLoader(context, adUnitId, configName, authoritativeId, timeout, (NativeAdAdapter) nativeAdAdapter);
            }
        } catch (Exception e) {
            AdLog.warn("NativeAdLoaderFactory", e.toString());
        }

        return null;
    }

    /**
     * Skips the registry: the caller supplies the adapter class name, and the loader gets the
     * fixed name "adsense", no placement and a timeout of 8000.
     */
    public NativeAdLoader createAdsenseLoader(Context context, String placementId, String adapterName) {
        try {
            Object nativeAdAdapter = instantiateAdapter(adapterName);
            if (nativeAdAdapter != null) {
                return new NativeAdLoader(context, placementId, "adsense", null, 8000, (NativeAdAdapter) nativeAdAdapter);
            }
        } catch (Exception e) {
            AdLog.warn("NativeAdLoaderFactory", e.toString());
        }

        return null;
    }

    /**
     * Needs a public no-argument constructor; any lookup or construction failure is logged and
     * yields null.
     */
    public static Object instantiateAdapter(String adapterName) {
        Object nativeAdapter = null;
        try {
            nativeAdapter = Class.forName(adapterName).getConstructor().newInstance();
        } catch (Exception e) {
            AdLog.warn("NativeAdLoaderFactory", e.toString());
        }

        return nativeAdapter;
    }

    public static NativeAdLoaderFactory getInstance() {
        // Uses double-checked locking; the volatile field keeps other threads from seeing a partly
        // built instance.
        if (instance == null) {
            synchronized (NativeAdLoaderFactory.class) {
                if (instance == null) {
                    instance = new NativeAdLoaderFactory();
                }
            }
        }

        return instance;
    }

    private NativeAdLoaderFactory() {
    }
}
