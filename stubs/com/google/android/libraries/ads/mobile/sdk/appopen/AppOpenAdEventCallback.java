// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): the events of an app open ad.
package com.google.android.libraries.ads.mobile.sdk.appopen;

public interface AppOpenAdEventCallback extends z4.AdEventCallback {
}
