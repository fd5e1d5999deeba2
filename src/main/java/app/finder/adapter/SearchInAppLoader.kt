/*
 * Builds the cached list of in-app search entries from a JSON array stored under the
 * "in_app_search" preference. loadInAppConfigs first replaces appList with a fresh list, so a
 * missing preference, an empty preference or a parse failure leaves an empty list rather than
 * null. Each accepted config gets an AppEntity carrying its launcher component. configs exposes
 * the same list, and load is an alias for loadInAppConfigs.
 */
package app.finder.adapter

import android.content.ComponentName
import android.content.Intent
import android.content.SharedPreferences
import app.adapter.extras.AppHelper
import app.finder.startup.AppContext
import app.search.config2.SearchPrefs
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mi.appfinder.common.bean.AppEntity
import com.mi.appfinder.ui.globalsearch.searchPage.SearchInAppHelper

object SearchInAppLoader {

    /**
     * Set only by loadInAppConfigs and read directly or through configs.
     */
    @JvmField
    var appList: ArrayList<SearchInAppHelper.SearchInAppConfig>? = null

    /** Guards the one-time [load] of [configs]. */
    @JvmField
    val lock = Any()

    /** The loaded configs ([appList]); null until [load] runs. */
    val configs: ArrayList<SearchInAppHelper.SearchInAppConfig>?
        get() = appList

    fun load() = loadInAppConfigs()

    @JvmStatic
    fun loadInAppConfigs() {
        appList = ArrayList()
        // The default value makes an absent key behave the same as an empty one, which returns
        // before parsing.
        val string = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getString("in_app_search", "")
        val json = string.orEmpty()
        if (json.length == 0) {
            return
        }
        try {
            // The TypeToken keeps the generic list type, so Gson builds SearchInAppConfig elements
            // instead of maps.
            val listType = object : TypeToken<List<SearchInAppHelper.SearchInAppConfig>>() {}.type
            val searchInAppConfigs: List<SearchInAppHelper.SearchInAppConfig>? = Gson().fromJson(json, listType)
            if (searchInAppConfigs != null && !searchInAppConfigs.isEmpty()) {
                val context = AppContext.context
                for (config in searchInAppConfigs) {
                    // Only installed and enabled apps, at most five
                    if (AppHelper.getAppModel(context, config.packageName) != null && config.switch == 1) {
                        val list = appList
                        // Once five configs are accepted, later ones are skipped, so the order in
                        // the stored JSON decides which five are kept.
                        if ((list?.size ?: 0) >= 5) {
                            continue
                        }
                        val packageName = config.packageName
                        val appName = AppHelper.getAppName(context, config.packageName)
                        val launchPackage = config.packageName
                        // Resolves the package's launcher activity; if none resolves or the lookup
                        // throws, the entity gets a null component.
                        val component: ComponentName? = try {
                            val packageManager = context.packageManager
                            val intent = Intent("android.intent.action.MAIN", null)
                            intent.addCategory("android.intent.category.LAUNCHER")
                            intent.setPackage(launchPackage)
                            val info = packageManager.resolveActivity(intent, 0)
                            if (info != null) {
                                ComponentName(launchPackage, info.activityInfo.name)
                            } else {
                                null
                            }
                        } catch (e: Exception) {
                            null
                        }
                        val entity = AppEntity(-1, packageName, appName, "", 1, 0, component)
                        // The entity is attached to the parsed config object itself, and that
                        // object is what appList holds.
                        config.entity = entity
                        appList?.add(config)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }
}
