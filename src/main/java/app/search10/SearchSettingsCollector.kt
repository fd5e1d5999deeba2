/*
 * Collects settings-search entries published by other apps' content providers into one JSON array.
 * It also reports timing nodes as analytics events and info logs. collectSearchSettings first runs
 * loadSearchProviders, which fills the shared DatabaseCaches maps from package to authority and
 * from package to label. It then queries each cached authority through appendSearchEntries, which
 * turns cursor rows into JSON objects whose intents come from buildSettingsIntent. Nothing here
 * removes cache entries, so a package found on an earlier call is still queried on later ones.
 */
package app.search10

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import app.analytics.AnalyticsEvent
import app.settings.DatabaseCaches
import app.settings.IntentWrapper
import app.settings.SettingDbManager
import app.settings.SettingsKeys
import app.task.HideAppsHelper
import app.text.Splitter
import app.tracking.SuggestionLoader
import logging.Logger
import java.util.HashMap
import java.util.HashSet
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// kind 决定 getFlag 返回哪一项配置
class SearchSettingsCollector(@JvmField val kind: Int) {

    /**
     * Synchronized only serializes calls on the same instance; separate instances still share the
     * static DatabaseCaches maps that loadSearchProviders writes.
     */
    @Synchronized
    fun collectSearchSettings(context: Context): JSONArray {
        loadSearchProviders(context)
        val searchItems = JSONArray()
        // Iterates every cached authority, including ones cached by earlier calls, not just those
        // found by the load above.
        for ((packageName, uriString) in DatabaseCaches.providerAuthorities.entries) {
            // This one package is skipped unless the secure setting is non-zero; a missing setting
            // reads as 0, so the package is skipped by default.
            if (packageName == "com.miui.home" && Settings.Secure.getInt(
                    context.contentResolver,
                    "infinity_display_remove_from_other_personal_settings",
                    0
                ) == 0
            ) {
                continue
            }
            val sharedCollector = DatabaseCaches.sharedCollector
            try {
                // If the package is no longer installed, NameNotFoundException is logged and the
                // loop moves on to the next package.
                val packageContext = context.createPackageContext(packageName, 0)
                val contentUri = Uri.parse("content://$uriString")
                Companion.appendSearchEntries(
                    packageContext, searchItems, packageName, contentUri,
                    SettingDbManager.searchProjection
                )
            } catch (e: PackageManager.NameNotFoundException) {
                Logger.error("SeparateAppSearchHelper", e)
            }
        }
        return searchItems
    }

    companion object {
        @JvmStatic
        fun reportNode(
            statusCode: Int,
            wallTime: Long,
            cpuTime: Long,
            name: String,
            parentName: String,
            statusMsg: String,
            extends: String
        ) {
            // The name is both the event name and the node_name param; the numeric values go into
            // params directly, while the strings go through putParam.
            val analyticsEvent = AnalyticsEvent().apply {
                this.name = name
                putParam("node_name", name)
                putParam("node_parent", parentName)
                params["node_wall_time"] = wallTime
                params["node_cpu_time"] = cpuTime
                params["node_status_code"] = statusCode
                putParam("node_status_msg", statusMsg)
                putParam("node_extends", extends)
            }

            // 上报事件
            SuggestionLoader.updateOnMainThread(analyticsEvent, false, false, 3)

            val tag = "search_a"
            // For example, name "a", parent "b", times 5 and 2, status 0 and empty message and
            // extends log as
            // name:a,parentName:b,wallTime:5,cpuTime:2,statusCode:0,statusMsg:,extends:
            val message = buildString {
                append("name:")
                append(name)
                append(",parentName:")
                append(parentName)
                append(",wallTime:")
                append(wallTime)
                append(",cpuTime:")
                append(cpuTime)
                append(",statusCode:")
                append(statusCode)
                append(",statusMsg:")
                append(statusMsg)
                append(",extends:")
                append(extends)
            }

            // 输出 info 日志
            Logger.info(tag, message)
        }

        // defaultsMask 的 0x10 位使用默认状态码 0，0x40 位使用空的扩展信息
        @JvmStatic
        fun reportNodeWithDefaults(
            wallTime: Long,
            cpuTime: Long,
            name: String?,
            statusCode: Int,
            defaultsMask: Int,
            parentName: String?,
            extends: String?
        ) {
            // statusMsg is always empty here. With mask 0x50, status becomes 0 and extends becomes
            // "" whatever was passed. name and parentName must be non-null, and extends must be
            // non-null unless bit 0x40 is set, or the !! throws.
            reportNode(
                if ((defaultsMask and 0x10) != 0) 0 else statusCode,
                wallTime, cpuTime, name!!, parentName!!, "",
                if ((defaultsMask and 0x40) != 0) "" else extends!!
            )
        }

        @JvmStatic
        fun loadSearchProviders(context: Context) {
            // Each provider is handled in its own try, so one bad entry is logged without stopping
            // the others.
            for (resolveInfo in context.packageManager.queryIntentContentProviders(Intent("miui.intent.action.SETTINGS_SEARCH_PROVIDER"), 0)) {
                try {
                    val providerInfo = resolveInfo.providerInfo
                    val packageName: String? = providerInfo.packageName
                    val authority = providerInfo.authority
                    if (packageName != null && authority != null) {
                        // A hidden app is not cached now, but an entry cached for it before it was
                        // hidden stays in the maps.
                        if (HideAppsHelper.isHidden(context, packageName)) {
                            Logger.info("SeparateAppSearchHelper", String.format("%s isHideApps skip search Setting", *arrayOfNulls<Any>(1).apply {
                                this[0] = packageName
                            }))
                        } else {
                            val label = resolveInfo.loadLabel(context.packageManager)
                            // Keyed by package, so a second provider from the same package
                            // overwrites the first; only one authority per package is queried.
                            DatabaseCaches.providerAuthorities[packageName] = authority
                            DatabaseCaches.providerLabels[packageName] = label.toString()
                        }
                    }
                } catch (e: Exception) {
                    Logger.error("SeparateAppSearchHelper", "searchSeparatedSettingProviders: ", e)
                }
            }
        }

        @JvmStatic
        fun appendSearchEntries(context: Context, results: JSONArray, packageName: String, uri: Uri, projection: Array<String>) {
            var query: Cursor? = null
            try {
                query = context.contentResolver.query(uri, projection, null as String?, null, null as String?)
                if (query == null) {
                    Logger.warn("SeparateAppSearchHelper", "Cannot add data for Uri: $uri")
                    return
                }
                // The set is local to this call, so duplicates are filtered only within one
                // provider's rows, not across packages.
                val hashSet = HashSet<String>()
                // 查询结果中各列的索引
                val indexOfTitle = 0
                val indexOfPath = 1
                val indexOfIcon = 4
                val indexOfExtras = 9
                val indexOfTargetClass = 7
                val indexOfAction = 5
                val indexOfTargetPkg = 6
                if (query.count > 0) {
                    while (query.moveToNext()) {
                        try {
                            // 构建JSON对象
                            val settingItem = JSONObject()
                            // 获取数据
                            val title = query.getString(indexOfTitle)
                            val extras = query.getString(indexOfExtras)
                            var path = query.getString(indexOfPath)
                            val action = query.getString(indexOfAction)
                            val targetClass = query.getString(indexOfTargetClass)
                            val icon = query.getInt(indexOfIcon).toString()
                            val targetPkg = query.getString(indexOfTargetPkg)
                            // A row is skipped if its title is empty, if it has no action and
                            // lacks either the target package or class, or if it names a non-empty
                            // target package other than the provider's own. For example, target
                            // "x" from provider "y" is dropped.
                            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(action) && (TextUtils.isEmpty(targetPkg) || TextUtils.isEmpty(targetClass)) || !TextUtils.isEmpty(targetPkg) && !TextUtils.equals(targetPkg, packageName)) {
                                continue
                            } else {
                                if (TextUtils.isEmpty(path)) {
                                    // Falls back to the provider's cached label; this is null if
                                    // no label was cached for the package.
                                    path = DatabaseCaches.providerLabels[packageName]
                                }
                                settingItem.put("path", path)
                                settingItem.put("title", title)
                                settingItem.put("icon", icon)
                                settingItem.put("package", packageName)

                                // 提取外部意图解析跳转
                                val intent = buildSettingsIntent(action, targetPkg, targetClass, extras)
                                val intentUri = IntentWrapper(intent).getUri().toString()
                                settingItem.put("intent", intentUri)
                                // optString yields "" for missing keys, so with dedup keys title
                                // and path the key looks like "Wi-Fi-Network", and rows with equal
                                // values collapse into one.
                                val key = SettingsKeys.dedupKeys.joinToString("-") { key ->
                                    settingItem.optString(key)
                                }
                                if (hashSet.contains(key)) {
                                    Logger.debug("SeparateAppSearchHelper", "Filter duplicate SeparateApp settings items $settingItem")
                                } else {
                                    hashSet.add(key)
                                    results.put(settingItem)
                                }
                            }
                        } catch (e: JSONException) {
                            // A JSON error drops only this row; the loop continues with the next
                            // one.
                            Logger.error("SeparateAppSearchHelper", e)
                        }
                    }
                }
            } catch (e: Exception) {
                // 捕获其他异常
                Logger.error("SeparateAppSearchHelper", "Fail to query separate app setting raw data from Uri:$uri", e)
            } finally {
                // Runs on every exit, including the early return above, so the cursor is always
                // closed once opened.
                query?.close()
            }
        }

        @JvmStatic
        fun buildSettingsIntent(action: String?, targetPkg: String?, targetClass: String?, extras: String?): Intent {
            val intent = Intent(action)
            // The explicit component is set only when both values are non-null; empty strings
            // still pass this check.
            if (targetPkg != null && targetClass != null) {
                intent.component = ComponentName(targetPkg, targetClass)
            }
            if (!TextUtils.isEmpty(extras)) {
                val bundle = Bundle()
                if (extras != null) {
                    // Extras are space-separated pairs, each split on ':', with the first part as
                    // the key and the second as the value; any further parts are ignored.
                    for (pair in Splitter(" ").split(0, extras)) {
                        val parts = Splitter(":").split(0, pair).toTypedArray()
                        try {
                            // A pair with fewer than two parts throws on index 1, and that pair is
                            // logged and skipped.
                            bundle.putString(parts[0], parts.get(1))
                        } catch (e: Exception) {
                            Logger.error("SeparateAppSearchHelper", e)
                        }
                    }
                }
                // The bundle is attached even when every pair failed, leaving it empty.
                intent.putExtras(bundle)
            }
            return intent
        }
    }
}
