package com.mi.appfinder.ui.globalsearch.zeroPage.game

import com.mi.appfinder.common.annotation.KeepAll

/**
 * Both values default to 0 when omitted from the constructor.
 */
@KeepAll
data class GameTabAdConfig(
    val requestNumber: Int = 0,
    val showLocation: Int = 0,
)
