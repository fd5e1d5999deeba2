package search

/**
 * An app ad among the online app results: its click tracking and monitor URLs, how a click opens
 * it (targetType, jumpMode), its deep link and its store landing page.
 */
class SearchAdItem(packageName: String?, appName: String?, displayName: CharSequence?, source: Int) :
    AppInfo(packageName, appName, displayName, source) {
    @JvmField var clickTrackUrl: String? = null
    @JvmField var clickMonitorUrls: List<String>? = null
    @JvmField var targetType: Int = -1
    @JvmField var jumpMode: Int = -1
    @JvmField var deeplink: String? = null
    @JvmField var landingPageUrl: String? = null
}
