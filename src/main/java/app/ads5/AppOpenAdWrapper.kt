/*
 * Wraps an internal app-open ad object behind the AdsSdkApi interface, holds an optional event
 * callback, and passes destroy on to the wrapped ad.
 */
package app.ads5

import ads_mobile_sdk.InternalAppOpenAd
import ads_mobile_sdk.zzcks
import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAdEventCallback

class AppOpenAdWrapper(val internalAppOpenAd: InternalAppOpenAd) : AdsSdkApi {

    var adEventCallback: AppOpenAdEventCallback? by zzcks(null) { this }

    override fun destroy() {
        internalAppOpenAd.zzj()
    }
}
