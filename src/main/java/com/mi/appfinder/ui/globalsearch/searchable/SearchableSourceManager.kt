/*
 * Holds AppConfig, a per-app search settings data class whose fields all have defaults, so it can
 * be built with no arguments.
 */
package com.mi.appfinder.ui.globalsearch.searchable

import com.mi.appfinder.common.annotation.KeepAll

class SearchableSourceManager {

    @KeepAll
    data class AppConfig(
        var packageName: String = "",
        var appName: String = "",
        var switch: Int = 0,
        var isForceRemoteConfig: Boolean = false,
        var queryThreshold: Int = 0,
        var queryAfterZeroResults: Boolean = false
    )

}
