/*
 * Defines the data class for jumping into a third-party app's own search results: target package,
 * URI scheme, entity, switch.
 */
package com.mi.appfinder.ui.globalsearch.searchPage

import com.mi.appfinder.common.annotation.KeepAll
import com.mi.appfinder.common.bean.AppEntity

object SearchInAppHelper {

    /**
     * 跳转到三方应用搜索结果
     */
    @KeepAll
    data class SearchInAppConfig(
        var packageName: String = "",//应用包名，为要跳转的三方包名
        var uriScheme: String = "",//应用跳转uri
        var entity: AppEntity?,
        var switch: Int = 0,
    )
}
