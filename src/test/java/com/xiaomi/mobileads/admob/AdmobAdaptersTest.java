package com.xiaomi.mobileads.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import ad.omid.AppContextHolder;

import com.xiaomi.miglobaladsdk.internal.AdConfig;
import com.xiaomi.miglobaladsdk.internal.mediation.AdapterConfigurationManager;
import com.xiaomi.miglobaladsdk.internal.mediation.NativeAdLoader;
import com.xiaomi.miglobaladsdk.internal.mediation.NativeAdLoaderFactory;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A DSP config naming AdMob positions starts the AdMob adapter configuration; native,
 * interstitial, rewarded and app-open loads wait for its init, then reach the stand-in SDK and
 * report its no-fill (code 3) to the SDK's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class AdmobAdaptersTest {
    @Test
    public void adapterLoadsReportNoFillAfterInit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("com.google.android.gms.ads.APPLICATION_ID", "ca-app-pub-0~0");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        // The app's start inits the ad SDK on its pool; the last of its tasks sets the OM context
        // holder, then clears the DSP config. The test's config is set once that task has ended.
        ThreadPoolExecutor sdkPool = (ThreadPoolExecutor) ThreadHelper.CACHED_EXECUTOR;
        for (int i = 0; i < 250 && (AppContextHolder.INSTANCE.context == null || sdkPool.getActiveCount() > 0); i++) {
            Thread.sleep(20);
        }
        assertTrue(AppContextHolder.INSTANCE.context != null && sdkPool.getActiveCount() == 0);
        AdConfig.DspConfigManager config = AdConfig.DspConfigManager.getInstance();
        config.setDefaultConfig("{\"n\":[{\"dsp\":\"ab\",\"parameter\":\"u1\"}],\"i\":[{\"dsp\":\"abi\",\"parameter\":\"u2\"}],"
                + "\"r\":[{\"dsp\":\"abr\",\"parameter\":\"u3\"}],\"o\":[{\"dsp\":\"abo\",\"parameter\":\"u4\"}]}", false);
        config.loadConfig(true, new AdConfig.DspConfigManager.ConfigListener() {
            @Override public void onDspConfigLoaded(Map map) { }
            @Override public void onConfigFailed(String error) { }
        });

        List<String> failures = new ArrayList<>();
        NativeAdAdapter.NativeAdAdapterListener listener = new NativeAdAdapter.NativeAdAdapterListener() {
            @Override public void onNativeAdLoaded(INativeAd ad, boolean canCache) { failures.add("loaded"); }
            @Override public void onNativeAdFailed(String errorCode) { failures.add(errorCode); }
        };
        AdapterConfigurationManager.getInstance().initialize(app, null, null);
        for (List<AdConfig.AdEventPayload> position : config.getConfigMap().values()) {
            ((NativeAdLoader) NativeAdLoaderFactory.getInstance().createNativeAdLoader(app, position.get(0))).load(new HashMap<>(), listener);
        }
        for (int i = 0; i < 100 && !AdmobAdapterConfiguration.isInitFinish(); i++) {
            Thread.sleep(20);
        }
        assertTrue(AdmobAdapterConfiguration.isInitFinish());
        // The loads that waited for the init report from the SDK's threads, through the main looper.
        for (int i = 0; i < 100 && failures.size() < 4; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        assertEquals(List.of("3", "3", "3", "3"), failures);
    }
}
