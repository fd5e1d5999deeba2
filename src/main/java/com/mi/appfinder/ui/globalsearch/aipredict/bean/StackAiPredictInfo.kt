package com.mi.appfinder.ui.globalsearch.aipredict.bean

import com.mi.appfinder.common.annotation.KeepAll

/**
 * The AI service's prediction for the stacked widget: the apps, most likely first.
 */
@KeepAll
class StackAiPredictInfo {
    @JvmField
    var app_list: List<App>? = null

    @KeepAll
    class App {
        @JvmField
        var package_name: String? = null
    }
}
