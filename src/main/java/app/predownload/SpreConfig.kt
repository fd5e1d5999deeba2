/*
 * Keeps the pre-download package named by the server config in memory and in ServerConfig prefs.
 * It also records the first click on that app as one analytics event plus a persisted flag.
 * Callers share the single instance.
 */
package app.predownload

import android.text.TextUtils
import app.cache.base.SpredownloadClickEvent
import app.config2.CommonUtils
import logging.Logger
import app.search.config2.ServerConfig
import app.tracking.SuggestionLoader
import com.mi.appfinder.ui.drawer.ApiClients.bean.ServerConfigBean

/**
 * The pre-download app that the server config names, and its show and click state.
 */
class SpreConfig {
    /**
     * Set by savePreDownloadPackage and read with !! when a click is reported.
     */
    @JvmField var packageName: String? = null
    @JvmField var pendingPackage: String? = null
    @JvmField var priority: Int? = null
    @JvmField var retryCount: Int? = null
    @JvmField var initialized: Boolean? = null
    @JvmField var clicked: Boolean? = null
    @JvmField var downloadEnabled: Boolean? = null
    @JvmField var visible: Boolean? = null
    @JvmField var slot: Int? = null
    @JvmField var rank: Int? = null

    /**
     * 从服务器配置中提取Pre-Download App包名并保存
     */
    fun savePreDownloadPackage(bean: ServerConfigBean) {
        // 检查服务器配置中的pre_install_app数据
        val preInstallApp = bean.pre_install_app
        // A missing or empty pre_install_app leaves packageName and the stored pref unchanged.
        if (preInstallApp == null || TextUtils.isEmpty(preInstallApp.data)) {
            Logger.debug(TAG, "preDownload pkg is empty, skip fetch")
            return
        }

        packageName = bean.pre_install_app.data
        // 保存包名到配置管理器
        ServerConfig.prefs.putString("sp_predownload_pkg", packageName)

        Logger.debug(TAG, "preDownload pkg: " + bean.pre_install_app.data)
    }

    /**
     * pre-download click callback
     */
    fun onPreDownloadClicked() {
        // clicked and packageName must both be non-null before this call, since both are read with
        // !!.
        if (clicked!!) return  // 避免重复埋点

        val appName = packageName!!
        val clickEvent: SuggestionLoader = SpredownloadClickEvent("Spredownload_click")
        clickEvent.putParam("app_name", appName)
        clickEvent.putParam("country", CommonUtils.getRegion())
        clickEvent.putParam("timestamp", System.currentTimeMillis().toString())
        SuggestionLoader.updateOnMainThread(clickEvent, false, false, 3)

        // Set in memory and persisted, so later calls on this instance return at the first check.
        clicked = true
        ServerConfig.prefs.putBoolean("sp_predownload_clicked", true)

        Logger.debug(TAG, "Pre-download app clicked")
    }

    companion object {
        /**
         * The log tag names the controller rather than this class.
         */
        private const val TAG = "PreDownloadAppController"

        @JvmField
        val instance = SpreConfig()

        /** Whether the suggestions shown last hold the pre-download app. */
        @JvmField
        var hasMatchingEntry = false
    }
}
