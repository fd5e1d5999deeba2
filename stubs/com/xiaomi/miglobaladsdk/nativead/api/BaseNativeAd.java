// Stand-in for the mediation ad SDK's base loaded ad (not served by any registry): the fields an
// adapter fills from its network's ad, and the events it hands on to the listeners the app set.
package com.xiaomi.miglobaladsdk.nativead.api;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * Holds the fields an adapter fills through its setters and returns them through the INativeAd
 * getters; the ad view, ad object, type name, value and currency are fixed null or zero, and each
 * registerViewForInteraction returns false. Click, impression and dismiss notifications go to the
 * one listener of each kind set last, and do nothing when none is set. Rewarded, video and
 * failed-impression notifications become event strings on a single IAdEventListener; for example,
 * code 3 with message "timeout" gives "impression_failed:3:timeout". An ad never expires until
 * setExpireAfter, which counts from the time of the call.
 */
public abstract class BaseNativeAd implements INativeAd {
    /** Rewarded and full-screen events beyond the click, impression and dismiss listeners. */
    public interface IAdEventListener {
        void onAdEvent(INativeAd ad, String event);
    }

    private String title;
    private String adBody;
    private String adCallToAction;
    private String adIconUrl;
    private String adCoverImageUrl;
    private String adPackageName;
    private String landingPageUrl;
    private String miPlacementID;
    private String realTagID;
    private String dspPlacementID;
    private String admobResponseId;
    private double adStarRate;
    private long adId;
    private int localAd;
    private boolean testAd;
    private long expireTime = Long.MAX_VALUE;

    private IAdOnClickListener clickListener;
    private ImpressionListener impressionListener;
    private IOnAdDismissedListener dismissedListener;
    private IAdEventListener eventListener;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    @Override public String getAdTitle() { return title; }
    @Override public String getAdBody() { return adBody; }
    public void setAdBody(String adBody) { this.adBody = adBody; }
    @Override public String getAdCallToAction() { return adCallToAction; }
    public void setAdCallToAction(String adCallToAction) { this.adCallToAction = adCallToAction; }
    @Override public String getAdIconUrl() { return adIconUrl; }
    public void setAdIconUrl(String adIconUrl) { this.adIconUrl = adIconUrl; }
    @Override public String getAdCoverImageUrl() { return adCoverImageUrl; }
    public void setAdCoverImageUrl(String adCoverImageUrl) { this.adCoverImageUrl = adCoverImageUrl; }
    @Override public String getAdPackageName() { return adPackageName; }
    public void setAdPackageName(String adPackageName) { this.adPackageName = adPackageName; }
    @Override public String getLandingPageUrl() { return landingPageUrl; }
    public void setLandingPageUrl(String landingPageUrl) { this.landingPageUrl = landingPageUrl; }
    @Override public String getMiPlacementID() { return miPlacementID; }
    public void setMiPlacementID(String miPlacementID) { this.miPlacementID = miPlacementID; }
    @Override public String getRealTagID() { return realTagID; }
    public void setRealTagID(String realTagID) { this.realTagID = realTagID; }
    @Override public String getDspPlacementID() { return dspPlacementID; }
    public void setDspPlacementID(String dspPlacementID) { this.dspPlacementID = dspPlacementID; }
    public double getAdStarRate() { return adStarRate; }
    public void setAdStarRate(double adStarRate) { this.adStarRate = adStarRate; }
    @Override public long getAdId() { return adId; }
    public void setAdId(long adId) { this.adId = adId; }
    @Override public int isLocalAd() { return localAd; }
    public void setLocalAd(int localAd) { this.localAd = localAd; }
    public boolean isTestAd() { return testAd; }
    public void setIsTestAd(boolean testAd) { this.testAd = testAd; }
    public String getAdmobRespnseId() { return admobResponseId; }
    public void setAdmobRespnseId(String responseId) { this.admobResponseId = responseId; }

    @Override public View getAdView() { return null; }
    @Override public Object getAdObject() { return null; }
    @Override public String getAdTypeName() { return null; }
    public double getAdValue() { return 0d; }
    public String getAdCurrencyCode() { return null; }
    public boolean isNativeAd() { return true; }

    /** The ad expires this many milliseconds from now. */
    public void setExpireAfter(long millis) { expireTime = System.currentTimeMillis() + millis; }
    @Override public boolean hasExpired() { return System.currentTimeMillis() > expireTime; }

    @Override public boolean registerViewForInteraction(View view) { return false; }
    @Override public boolean registerViewForInteraction(View view, List<View> clickableViews) { return false; }
    public boolean registerViewForInteraction(View view, List<View> clickableViews, View... variableViews) { return false; }
    public boolean registerViewForInteraction(Activity activity) { return false; }

    public void unregisterView() {
    }

    @Override public void setAdOnClickListener(IAdOnClickListener listener) { clickListener = listener; }
    @Override public void setImpressionListener(ImpressionListener listener) { impressionListener = listener; }
    public void setOnAdDismissedListener(IOnAdDismissedListener listener) { dismissedListener = listener; }
    public void setAdEventListener(IAdEventListener listener) { eventListener = listener; }

    public void notifyNativeAdClick(INativeAd ad) {
        if (clickListener != null) clickListener.onAdClick(ad);
    }

    public void notifyNativeAdImpression(INativeAd ad) {
        if (impressionListener != null) impressionListener.onLoggingImpression(ad);
    }

    public void notifyFullScreenAdDismiss(INativeAd ad) {
        if (dismissedListener != null) dismissedListener.onAdDismissed(ad);
    }

    public void notifyAdImpressionFailed(INativeAd ad, int code, String message) {
        notifyEvent(ad, "impression_failed:" + code + ":" + message);
    }

    public void notifyRewardedAdRewarded(INativeAd ad) { notifyEvent(ad, "rewarded"); }
    public void notifyRewardedAdCompleted(INativeAd ad) { notifyEvent(ad, "completed"); }
    public void notifyVideoStart() { notifyEvent(this, "video_start"); }
    public void notifyVideoPlay() { notifyEvent(this, "video_play"); }
    public void notifyVideoPause() { notifyEvent(this, "video_pause"); }
    public void notifyVideoEnd() { notifyEvent(this, "video_end"); }
    public void notifyVideoMute(boolean muted) { notifyEvent(this, muted ? "video_mute" : "video_unmute"); }

    private void notifyEvent(INativeAd ad, String event) {
        if (eventListener != null) eventListener.onAdEvent(ad, event);
    }
}
