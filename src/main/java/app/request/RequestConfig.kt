package app.request

import app.settings.AutoSuggestCache
import com.mi.appfinder.common.bean.FinderContainer

/** The search result task's name for the first extra result container, shared with AutoSuggestCache. */
object RequestConfig {
    @JvmStatic
    var firstContainer: FinderContainer?
        get() = AutoSuggestCache.firstExtra
        set(value) {
            AutoSuggestCache.firstExtra = value
        }
}
