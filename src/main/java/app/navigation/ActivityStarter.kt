package app.navigation

import android.content.Context
import android.content.Intent
import app.cache.base.BannerEvent

/** The zero page banner's starter: opens its links and reports its impression (1) and click (2). */
object ActivityStarter {
    @JvmStatic
    fun start(action: Int, key: String) {
        val event = BannerEvent(if (action == 1) "banner_imp" else "banner_click")
        event.putParam("channel_type", key)
        event.report()
    }

    @JvmStatic
    fun reportClick(action: Int, key: String) = start(action, key)

    @JvmStatic
    fun startIfPossible(context: Context?, intent: Intent?): Boolean = starter.ActivityStarter.startIfPossible(context, intent)
}
