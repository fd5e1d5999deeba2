/*
 * Gathers settings search entries from the system settings content provider and, through
 * DatabaseCaches.lruCache, from separate apps, maps them to SettingsBean with Gson and writes them
 * to the Room settings database. Every database step runs through AppUtils.executeTransaction on
 * the settingsDao's database, so the shared database field must be assigned first.
 * initLocalSetting and insertSeparateSettingsList each insert one source, while updateSettingDb
 * merges both sources and reconciles them with the stored rows by title and intent.
 */
package app.settings

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import app.async.DispatchFunction
import app.dispatch2.AppUtils
import app.imagesearch.DispatchLambda
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mi.appfinder.settings.SettingsDataBase
import com.mi.appfinder.settings.SettingsDataBase_Impl
import com.mi.appfinder.settings.bean.SettingsBean
import java.util.ArrayList
import java.util.LinkedHashSet
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import logging.Logger

object SettingDbManager {
    /** The columns read from each separate app's settings search provider. */
    @JvmField
    val searchProjection = arrayOf(
        "title", "summaryOn", "summaryOff", "keywords",
        "iconResId", "intentAction", "intentTargetPackage", "intentTargetClass",
        "uriString", "extras", "other"
    )
    var prefs: SharedPreferences? = null
    /**
     * This field is shared by this object and SettingSearchTask. Each read or write of it is a
     * null-safe call, so while it is unassigned those steps silently do nothing.
     */
    @JvmField
    var database: SettingsDataBase? = null

    /**
     * The caller passes the intent column's string value, which is used as the key of an Intent in
     * the cursor's extras Bundle, and that Intent becomes JSON text. The method returns null for
     * an empty key, a missing extra or a JSONException.
     */
    private fun extractIntentJson(cursor: Cursor, columnName: String): String? {
        if (TextUtils.isEmpty(columnName)) return null
        val intent = cursor.extras.get(columnName) as Intent? ?: return null
        val converter = IntentJsonConverter(intent)
        return try {
            converter.toJson().toString()
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 加载设置列表
     * @param context 上下文
     * @return 本次加载的设置列表
     */
    @JvmStatic
    fun loadSettingsFromProvider(context: Context): JSONArray {
        val uri = Uri.parse(String.format("content://com.miui.settings/%s", "fullSearch"))
        val jSONArray = JSONArray()
        var cursor: Cursor? = null
        try {
            Logger.d("UpdateSettingsWorker", "start to load Setting data")
            // Queries every row with the SettingsKeys.keys projection and no selection or sort
            // order. A null cursor skips parsing, so an empty array is returned.
            cursor = context.contentResolver.query(uri, SettingsKeys.keys, null, null, null)
            Log.d("UpdateSettingsWorker", "get setting cursor count = " + cursor?.count)
            Logger.d("UpdateSettingsWorker", "finish to load Setting data")
            val linkedHashSet = LinkedHashSet<String>()
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val item = JSONObject()
                    val columnCount = cursor.columnCount
                    // For each column, a null name is skipped and a null value is stored as an
                    // empty string. The intent column is replaced by its Intent's JSON, and every
                    // other value is copied as a string.
                    for (i2 in 0 until columnCount) {
                        if (cursor.getColumnName(i2) == null) {
                            continue
                        } else if (cursor.getString(i2) == null) {
                            item.put(cursor.getColumnName(i2), "")
                        } else if ("intent" == cursor.getColumnName(i2)) {
                            val columnName = cursor.getColumnName(i2)
                            val settingsKeys2 = SettingsKeys.keys
                            item.put(columnName, extractIntentJson(cursor, cursor.getString(i2)))
                        } else {
                            item.put(cursor.getColumnName(i2), cursor.getString(i2))
                        }
                    }
                    // The dedup key is the item's values for each key of SettingsKeys.keySet,
                    // joined by "-", and a missing key gives an empty part. For values A and B the
                    // key is A-B, and with B missing it is A-.
                    val settingsKeys3 = (SettingsKeys.keySet as Set<String>).joinToString(
                        separator = "-",
                        transform = JsonStringLookup(item, extractionMode = 1)
                    )
                    // The first row with a given key is kept in cursor order, and later rows with
                    // the same key are logged and dropped.
                    if (!linkedHashSet.contains(settingsKeys3)) {
                        linkedHashSet.add(settingsKeys3)
                        jSONArray.put(item)
                    } else {
                        Logger.w("SettingsSourceHelper", "Filter duplicate settings items :$item")
                    }
                }
                cursor.close()
            }
        } catch (e2: Exception) {
            Logger.e("SettingsSourceHelper", "insert settings list exception: ${e2.message}", e2)
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor?.close()
            }
        }
        Logger.d("UpdateSettingsWorker", "finish to parse Setting data.")
        return jSONArray
    }

    @JvmStatic
    fun initLocalSetting(context: Context) {
        Logger.i("SettingDbManager", "initSettingData")
        val settingsKeys = SettingsKeys.keys
        val settingsArray = loadSettingsFromProvider(context)
        if (settingsArray.length() <= 0) {
            return
        }
        val settingsList: List<SettingsBean> =
            Gson().fromJson(settingsArray.toString(), object : TypeToken<List<SettingsBean>>() {}.type)
        database?.settingsDao?.let { dispatchRequest ->
            AppUtils.executeTransaction(dispatchRequest.db as SettingsDataBase_Impl, false, true, DispatchLambda(2, dispatchRequest, settingsList))
        }
    }

    @JvmStatic
    @Synchronized
    fun insertSeparateSettingsList(context: Context) {
        val loadSeparateSettings = DatabaseCaches.lruCache.collectSearchSettings(context)
        if (loadSeparateSettings.length() == 0) {
            Logger.w("SettingDbManager", "insert separate app settings list, json array empty.")
            return
        }
        Logger.w("SettingDbManager", "start insert separate app settings json - $loadSeparateSettings")
        val settingsList: List<SettingsBean> =
            Gson().fromJson(loadSeparateSettings.toString(), object : TypeToken<List<SettingsBean>>() {}.type)
        database?.settingsDao?.let { dispatchRequest ->
            AppUtils.executeTransaction(dispatchRequest.db as SettingsDataBase_Impl, false, true, DispatchLambda(2, dispatchRequest, settingsList))
        }
        Logger.w("SettingDbManager", "finish separate app insert ex.")
    }

    @JvmStatic
    fun updateSettingDb(context: Context) {
        Logger.i("SettingDbManager", "updateSettingDb")
        val settingsKeys = SettingsKeys.keys
        val providerSettings = loadSettingsFromProvider(context)
        val separateSettings = DatabaseCaches.lruCache.collectSearchSettings(context)
        // Provider rows come first, then separate-app rows. Rows repeated across the two sources
        // are not merged here.
        val mergedJson = JSONArray()
        val len1 = providerSettings.length()
        for (i1 in 0 until len1) {
            mergedJson.put(providerSettings.get(i1))
        }
        val len2 = separateSettings.length()
        for (i2 in 0 until len2) {
            mergedJson.put(separateSettings.get(i2))
        }
        val updatedSettings: List<SettingsBean> =
            Gson().fromJson(mergedJson.toString(), object : TypeToken<List<SettingsBean>>() {}.type)
        // This list starts as every incoming row. Each row matched to a stored row is removed, so
        // whatever is left is handed on as new rows.
        val itemsToProcess = ArrayList<SettingsBean>()
        itemsToProcess.addAll(updatedSettings)
        // Collects stored rows with a null title or intent, or with no incoming row of equal title
        // and intent; the log calls them invalidSettings.
        val itemsToInsert = ArrayList<SettingsBean>()
        val updateSettings = ArrayList<SettingsBean>()
        val dbDispatchRequest = database?.settingsDao
        // Reads all stored rows. If the database is unassigned or the read gives null, no
        // reconciliation runs and every incoming row stays in itemsToProcess.
        val existingSettings = dbDispatchRequest?.let { dispatchRequest ->
            AppUtils.executeTransaction(dispatchRequest.db as SettingsDataBase_Impl, true, false, DispatchFunction(5)) as List<SettingsBean>?
        }
        Logger.i(
            "SettingDbManager",
            "updateSettingDb newSettingsList : ${updatedSettings.size} allSettings: ${existingSettings?.size}"
        )
        if (existingSettings != null) {
            for (nextSetting in existingSettings) {
                if (nextSetting.title == null || nextSetting.intent == null) {
                    itemsToInsert.add(nextSetting)
                } else {
                    // An incoming row can match only once because it is removed. With two stored
                    // rows sharing a title and intent and one incoming copy, the first is matched
                    // and the second goes to itemsToInsert.
                    val matchedElement = itemsToProcess.firstOrNull {
                        nextSetting.title == it.title && nextSetting.intent == it.intent
                    }
                    if (matchedElement == null) {
                        itemsToInsert.add(nextSetting)
                    } else {
                        itemsToProcess.remove(matchedElement)
                        // Only a changed path queues the stored row, carrying the incoming path,
                        // for mode 0.
                        if (matchedElement.path != nextSetting.path) {
                            nextSetting.path = matchedElement.path
                            updateSettings.add(nextSetting)
                        }
                    }
                }
            }
        }
        Logger.i(
            "SettingDbManager",
            "updateSettings size: ${updateSettings.size}" +
                    "invalidSettings size: ${itemsToInsert.size}" +
                    " needInsertItems size: ${itemsToProcess.size}"
        )
        // The three writes run in this order, each in its own transaction and only when its list
        // is non-empty: mode 1 for itemsToInsert, DispatchLambda mode 2 for itemsToProcess, then
        // mode 0 for updateSettings.
        if (itemsToInsert.size > 0) {
            database?.settingsDao?.let { dispatchRequest ->
                AppUtils.executeTransaction(
                    dispatchRequest.db as SettingsDataBase_Impl, false, true,
                    DaoDispatchAction(dispatchRequest, itemsToInsert, 1)
                )
            }
        }
        if (itemsToProcess.size > 0) {
            database?.settingsDao?.let { dispatchRequest ->
                AppUtils.executeTransaction(
                    dispatchRequest.db as SettingsDataBase_Impl, false, true,
                    DispatchLambda(2, dispatchRequest, itemsToProcess)
                )
            }
        }
        if (updateSettings.size > 0) {
            database?.settingsDao?.let { dispatchRequest ->
                AppUtils.executeTransaction(
                    dispatchRequest.db as SettingsDataBase_Impl, false, true,
                    DaoDispatchAction(dispatchRequest, updateSettings, 0)
                )
            }
        }
    }
}
