package util.coroutine

import app.search.config2.SearchPrefs

/**
 * Small helpers of the zero page's popups.
 */
object CoroutineUtils {
    /** With the search bar at the bottom ("2") a popup uses the animation that opens upwards. */
    @JvmStatic
    fun useAlternateAnimation(): Boolean = "2" == SearchPrefs.getRealSearchboxLocation()
}
