// Stand-in for the mediation ad SDK (not served by any registry): the app's native ad manager for one tag id. There is no ad
// config server and no filled network here, so each load ends in adFailedToLoad with NO_FILL
// (1001), on the main thread.
package com.xiaomi.miglobaladsdk.nativead.api;

import android.content.Context;

import com.xiaomi.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.List;

public class NativeAdManager {
    public static final int ERROR_NO_FILL = 1001;

    public interface NativeAdManagerListener {
        void adLoaded();

        void adFailedToLoad(int errorCode);

        void adClicked(INativeAd ad);

        void adImpression(INativeAd ad);

        void adDisliked(INativeAd ad, int reason);
    }

    public final Context context;
    public final String tagId;
    private LoadConfigBean loadConfig;
    private NativeAdManagerListener listener;
    private final List<INativeAd> ads = new ArrayList<>();

    public NativeAdManager(Context context, String tagId) {
        this.context = context;
        this.tagId = tagId;
    }

    public void setLoadConfig(LoadConfigBean loadConfig) {
        this.loadConfig = loadConfig;
    }

    public LoadConfigBean getLoadConfig() {
        return loadConfig;
    }

    public void setNativeAdManagerListener(NativeAdManagerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loadAd(null);
    }

    public void loadAd(String query) {
        ThreadHelper.postOnUiThread(() -> {
            if (listener != null) listener.adFailedToLoad(ERROR_NO_FILL);
        });
    }

    public List<INativeAd> getAdList() {
        return new ArrayList<>(ads);
    }
}
