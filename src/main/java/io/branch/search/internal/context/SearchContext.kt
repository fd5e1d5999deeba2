/*
 * Groups the configuration, session state, analytics, impression and app-store sources, coroutine
 * scope, app context helper, string dictionary and health monitor that search components receive
 * as one value.
 */
package io.branch.search.internal.context

import strings.StringProvider
import io.branch.search.internal.AnalyticsManager
import io.branch.search.internal.SessionState
import io.branch.search.internal.health.HealthMonitor
import io.branch.search.internal.util.AppContextHelper
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal data class SearchContext(
    val configuration: SearchContextConfiguration,
    val branchDeviceInfo: SessionState,
    val analytics: AnalyticsManager,
    val impressions: ImpressionSource,
    val dataSource: AppStoreRequester,
    val scope: CoroutineScope,
    val contextDelegate: AppContextHelper,
    var autoSuggestedResponse: JSONObject? = null,
    val dictionary: StringProvider,
    val storageMonitor: HealthMonitor
)
