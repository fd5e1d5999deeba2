// Stand-in for the Columbus ad SDK (not served by any registry): loads native ads for one placement. There is no Columbus
// server here, so every load ends in onAdError with NO_FILL, on the main thread.
package com.zeus.gmc.sdk.mobileads.columbus.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeAdManager {
    public interface NativeAdManagerListener {
        void onAdLoaded(List<NativeAd> ads);

        void onAdError(NativeAdError error);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final String placementId;
    public final int mediaId;
    public final int count;
    private int[] mediaExpIds = new int[0];
    private NativeAdManagerListener listener;
    private final List<NativeAd> ads = new ArrayList<>();

    public NativeAdManager(Context context, String placementId, int mediaId) {
        this.placementId = placementId;
        this.mediaId = mediaId;
        this.count = 1;
    }

    public NativeAdManager(String placementId, int count) {
        this.placementId = placementId;
        this.mediaId = 0;
        this.count = count;
    }

    public void setMediaExpIds(int[] ids) {
        mediaExpIds = ids;
    }

    public void setMediaExpIds(int id) {
        mediaExpIds = new int[] {id};
    }

    public void setListener(NativeAdManagerListener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        MAIN.post(() -> {
            if (listener != null) listener.onAdError(new NativeAdError(NativeAdError.NO_FILL, "No fill."));
        });
    }

    public void loadAdsByQuery(String query) {
        loadAds();
    }

    public List<NativeAd> getAdList() {
        return new ArrayList<>(ads);
    }
}
