// Stand-in for the mediation ad SDK (not served by any registry): loads one network's ads for one configured DSP through its
// adapter, with the placement id the config gives.
package com.xiaomi.miglobaladsdk.internal.mediation;

import android.content.Context;

import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;

import java.util.HashMap;
import java.util.Map;

public class NativeAdLoader {
    public final Context context;
    public final String adUnitId;
    public final String configName;
    public final String authoritativeId;
    public final int timeout;
    public final NativeAdAdapter adapter;

    public NativeAdLoader(Context context, String adUnitId, String configName, String authoritativeId, int timeout,
            NativeAdAdapter adapter) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.configName = configName;
        this.authoritativeId = authoritativeId;
        this.timeout = timeout;
        this.adapter = adapter;
    }

    public void load(Map<String, Object> extras, NativeAdAdapter.NativeAdAdapterListener listener) {
        Map<String, Object> map = new HashMap<>(extras);
        map.put("placementid", adUnitId);
        adapter.setNativeAdAdapterListener(listener);
        adapter.loadNativeAd(context, map);
    }
}
