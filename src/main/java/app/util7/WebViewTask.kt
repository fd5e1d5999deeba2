/*
 * Runs one of two jobs for a CommercialWebViewActivity, picked by taskType: 0 starts ads
 * initialization through CommonUtils with an AdsInitListener bound to the activity, and any other
 * value passes the activity's webView through the call chain on zzjx.zza and then reloads that
 * webView.
 */
package app.util7

import ads_mobile_sdk.zzjx

import app.search.util.CommonUtils
import app.status.StatusEntry

import com.mi.appfinder.ui.globalsearch.utils.CommercialWebViewActivity

import app.state.StatusValue

class WebViewTask(
    val activity: CommercialWebViewActivity,
    val taskType: Int
) : Runnable {

    // 0: 初始化广告 SDK；其他: 绑定 WebView 后重新加载
    override fun run() {
        when (taskType) {
            0 -> {
                // The single fixed identifier string is wrapped in a list and passed on as the
                // request configuration.
                val requestConfiguration = StatusValue(
                    arrayListOf(
                        "B3EEABB8EE11C2BE770B684D95219ECB"
                    )
                )

                CommonUtils.initializeAds(
                    activity,
                    StatusEntry("webview_api_for_ads_application_id", requestConfiguration),
                    AdsInitListener(activity)
                )
            }

            else -> {
                val sessionBridge = zzjx.zza

                sessionBridge.zza()
                    .zzd()
                    .zza(activity.webView)

                activity.webView.reload()
            }
        }
    }

}
