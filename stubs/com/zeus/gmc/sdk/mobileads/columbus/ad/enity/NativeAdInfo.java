// Stand-in for the Columbus ad SDK's native ad data (ad SDK, not served by any registry; ads are not rebuilt).
package com.zeus.gmc.sdk.mobileads.columbus.ad.enity;

public class NativeAdInfo {
    public String adId;
}
