// Stand-in for an ad SDK's preference store (the ad SDK is not served): the shared preferences the
// advertising id and the limit-ad-tracking flag are kept in.
package adid

import android.content.Context
import android.content.SharedPreferences
import app.finder.startup.AppContext

object AdPrefsHolder {
    class Store(@JvmField val sharedPreferences: SharedPreferences)

    @JvmStatic
    val store: Store by lazy { Store(AppContext.getContext().getSharedPreferences("ad_prefs", Context.MODE_PRIVATE)) }
}
