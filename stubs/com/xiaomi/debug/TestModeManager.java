// Stand-in for the mediation ad SDK's test-mode switches behind the ad inspector (not served by
// any registry). The inspector counts as installed while the SDK's debug mode is on; the ad
// sources are the DSPs of the loaded config.
package com.xiaomi.debug;

import com.xiaomi.miglobaladsdk.internal.AdConfig;
import com.xiaomi.miglobaladsdk.internal.init.InitTracker;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TestModeManager {
    private static final TestModeManager INSTANCE = new TestModeManager();

    private boolean testMode;
    private SourceInfo singleSource;

    public static final class SourceInfo {
        public final String name;

        public SourceInfo(String name) {
            this.name = name;
        }

        public boolean matches(String dspName) {
            return dspName != null && dspName.equalsIgnoreCase(name);
        }
    }

    public static TestModeManager getInstance() {
        return INSTANCE;
    }

    public boolean isInstalled() {
        return InitTracker.debugEnabled;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public SourceInfo getSingleSource() {
        return singleSource;
    }

    public void setSingleSource(String name) {
        singleSource = new SourceInfo(name);
    }

    public void clearSingleSource() {
        singleSource = null;
    }

    public List<SourceInfo> getSourceList() {
        Set<String> names = new LinkedHashSet<>();
        Map<String, List<AdConfig.AdEventPayload>> map = AdConfig.DspConfigManager.getInstance().getConfigMap();
        if (map != null) {
            for (List<AdConfig.AdEventPayload> dsps : map.values()) {
                for (AdConfig.AdEventPayload dsp : dsps) names.add(dsp.dspName);
            }
        }
        List<SourceInfo> list = new ArrayList<>();
        for (String name : names) list.add(new SourceInfo(name));
        return list;
    }
}
