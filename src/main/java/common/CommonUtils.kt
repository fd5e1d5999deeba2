package common

import app.cache.base.SearchTracerBase

/** Zero page reporting helpers and the flags and locale the ad pages read. */
object CommonUtils {
    /** Whether the ads SDK was initialized: the flag that app.search.util.CommonUtils.initializeAds sets. */
    val adsSdkInitialized: Boolean
        get() = app.search.util.CommonUtils.adsInitialized

    @JvmStatic
    fun getLanguage2(): String? = app.config2.CommonUtils.getLanguage2()

    /** Reports that a zero page module (its view type; 9 for the news card) came into view. */
    @JvmStatic
    fun reportModuleShow(module: Int) {
        val event = object : SearchTracerBase("module_show") {}
        event.put("module", module.toString())
        event.report()
    }
}
