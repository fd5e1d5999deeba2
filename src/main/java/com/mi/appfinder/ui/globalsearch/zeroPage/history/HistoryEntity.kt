package com.mi.appfinder.ui.globalsearch.zeroPage.history

import com.mi.appfinder.common.annotation.KeepAll
import com.mi.appfinder.common.bean.FinderEntity

/**
 * Adapts a history keyword to a FinderEntity: the keyword is its title, reused as trackId.
 */
@KeepAll
data class HistoryEntity(val keyword: String?): FinderEntity(
    id = -1,
    appPackage = "",
    title = keyword,
    trackId = keyword,
    laguageType = 3
)
