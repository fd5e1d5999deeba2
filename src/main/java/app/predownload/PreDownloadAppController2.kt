package app.predownload

import android.text.TextUtils
import app.cache.base.SearchSourceGlade
import app.config2.RegionUtils
import logging.Logger2
import app.search.config2.ServerConfig
import app.tracking.SuggestionLoader
import com.mi.appfinder.ui.drawer.ApiClients.bean.ServerConfigBean

class PreDownloadAppController2 {
    var packageName: String? = null
    var pendingPackage: String? = null
    var priority: Int? = null
    var retryCount: Int? = null
    var initialized: Boolean? = null
    var clicked: Boolean? = null
    var downloadEnabled: Boolean? = null
    var visible: Boolean? = null
    var slot: Int? = null
    var rank: Int? = null

    /**
     * 从服务器配置中提取Pre-Download App包名并保存
     */
    fun savePreDownloadPackage(bean: ServerConfigBean) {
        // 检查服务器配置中的pre_install_app数据
        val preInstallApp = bean.pre_install_app
        // A null or empty entry leaves packageName and the stored value unchanged.
        if (preInstallApp == null || TextUtils.isEmpty(preInstallApp.data)) {
            Logger2.debug(TAG, "preDownload pkg is empty, skip fetch")
            return
        }

        packageName = bean.pre_install_app.data
        // 保存包名到配置管理器
        ServerConfig.instance.putString("sp_predownload_pkg", packageName)

        Logger2.debug(TAG, "preDownload pkg: " + bean.pre_install_app.data)
    }

    /**
     * pre-download click callback
     */
    fun onPreDownloadClicked() {
        // clicked must be set before this call, or the !! throws. Once true, further clicks send
        // nothing.
        if (clicked!!) return  // 避免重复埋点

        // packageName must already be set, normally by savePreDownloadPackage. Otherwise this
        // throws.
        val appName = packageName!!
        val clickEvent: SuggestionLoader = SearchSourceGlade("Spredownload_click")
        clickEvent.putParam("app_name", appName)
        clickEvent.putParam("country", RegionUtils.getRegion())
        clickEvent.putParam("timestamp", System.currentTimeMillis().toString())
        SuggestionLoader.updateOnMainThread(clickEvent, false, false, 3)

        // The flag is set only after the event is queued. It is also persisted, so the stored
        // value matches this instance.
        clicked = true
        ServerConfig.instance.putBoolean("sp_predownload_clicked", true)

        Logger2.debug(TAG, "Pre-download app clicked")
    }

    companion object {
        private const val TAG = "PreDownloadAppController"
    }
}
