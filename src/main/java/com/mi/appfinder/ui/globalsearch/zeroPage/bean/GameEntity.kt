package com.mi.appfinder.ui.globalsearch.zeroPage.bean

import com.mi.appfinder.common.annotation.KeepAll
import com.mi.appfinder.common.bean.FinderEntity

/**
 * A game of the zero page's game row: its name, the game center deep link it opens and the page
 * opened when that link cannot start.
 */
@KeepAll
class GameEntity(
    @JvmField var gameName: String? = null,
    @JvmField var deepLink: String? = null,
    @JvmField var loadingPageUrl: String? = null
) : FinderEntity()
