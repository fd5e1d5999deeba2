package search

import app.search.base.PackageLaunchHandler
import com.mi.appfinder.common.bean.FinderEntity

/**
 * An app of the online app results, not necessarily installed: its name, category, rating, icon
 * URL, the store it comes from (appFrom) and its web page. source is 0, or the ad source of an ad,
 * which is also its ad state.
 */
open class AppInfo(
    packageName: String?,
    @JvmField var appName: String?,
    displayName: CharSequence?,
    source: Int
) : FinderEntity(appPackage = packageName, title = displayName, adState = source) {
    @JvmField var spanName: CharSequence? = null
    @JvmField var categoryName: String = ""
    @JvmField var icon: String? = null
    @JvmField var rating: String = ""
    @JvmField var appFrom: String? = null
    @JvmField var url: String? = null

    init {
        this.source = source
    }

    /** Loads the icon from its URL. */
    override fun loadIcon(holder: PackageLaunchHandler) {
        holder.isAllowedPackage(icon)
    }
}
