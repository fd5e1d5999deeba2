/*
 * Runs one settings search for a query title and hands the outcome to a ViewFader callback. When
 * the request's CompatHelper has no enabled names, the database is queried with DbQueryAction
 * using title and maxResults. Otherwise all stored rows are loaded and passed with the helper to
 * runStrategyCombine. Either list goes through AppSource.filterResults, is capped at maxResults,
 * wrapped as one type 30 FinderContainer and offered to SearchScoreManager before the callback.
 */
package app.settings

import app.sources.AppSource
import android.text.TextUtils
import app.ai.NamedRunnable
import app.async.DispatchFunction
import app.camera.compat.CompatHelper
import app.contacts.ContactSearchable
import app.dispatch2.AppUtils
import app.search.score.SearchScoreManager
import app.search6.ViewFader
import com.mi.appfinder.common.bean.FinderContainer
import com.mi.appfinder.settings.SettingsDataBase_Impl
import com.mi.appfinder.settings.bean.SettingsBean
import app.registry.ServiceRegistry
import n7.SearchExtensionKey
import java.util.ArrayList

class SettingSearchTask(
    private val searchRequest: AppSource,
    private val title: String,
    private val maxResults: Int,
    private val callback: ViewFader
) : NamedRunnable {
    override fun getName(): String =
        "setting_search"

    override fun run() {
        var filteredList: List<SettingsBean> = ArrayList()
        if (TextUtils.isEmpty((searchRequest.helper as CompatHelper).joinEnabledNames())) {
            val dbDispatchRequest = SettingDbManager.database?.settingsDao
            // A null database or a null read leaves filteredList empty, so the callback still
            // receives one empty container.
            val allSettings = dbDispatchRequest?.let { dispatchRequest ->
                AppUtils.executeTransaction(
                    dispatchRequest.db as SettingsDataBase_Impl, true, false,
                    DbQueryAction(title, maxResults, 0)
                ) as List<SettingsBean>?
            }
            if (allSettings != null) {
                filteredList = AppSource.filterResults(ArrayList(allSettings))
            }
        } else {
            val dbDispatchRequest = SettingDbManager.database?.settingsDao
            val allSettings = dbDispatchRequest?.let { dispatchRequest ->
                AppUtils.executeTransaction(
                    dispatchRequest.db as SettingsDataBase_Impl, true, false,
                    DispatchFunction(5)
                ) as List<SettingsBean>?
            }
            if (allSettings != null) {
                val mergedList: List<SettingsBean>? =
                    com.mi.appfinder.ui.util.AppUtils.runStrategyCombine(
                        title,
                        searchRequest.helper as CompatHelper,
                        allSettings as List<*>
                    ) as List<SettingsBean>?
                filteredList = AppSource.filterResults(ArrayList(mergedList))
            }
        }
        // For example, 12 filtered rows with maxResults 5 keep the first 5. subList is a view over
        // filteredList, not a copy.
        val limitedList = if (filteredList.size > maxResults) filteredList.subList(0, maxResults) else filteredList
        val result = ArrayList<FinderContainer>()
        // A single container of type 30 is added even when limitedList is empty.
        // Each row is the entry that the settings card draws and opens (title, path, intent).
        result.add(FinderContainer(null, 30, limitedList.map {
            ContactSearchable().apply { title = it.title; text1 = it.title; text2 = it.path; settingsItem = it.intent }
        }))
        (ServiceRegistry.services[SearchExtensionKey::class.java] as SearchScoreManager?)?.recordSortResult(result)
        // Before recordSortResult the list holds exactly one container, so null is passed only if
        // that call empties it.
        if (result.isEmpty()) {
            callback.onResult(null)
        } else {
            callback.onResult(result)
        }
    }
}
