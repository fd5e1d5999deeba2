package zeropage

import app.ads4.AdAppManager
import app.ads4.AdEventListener
import app.finder5.ExecutorManager
import com.mi.appfinder.ui.globalsearch.zeroPage.SearchZeroPage
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Channel

/**
 * Waits for the shopping channel's goods: once they arrive (or fail) the pending timeout is
 * cancelled and the zero page's channels are updated on the main thread, with the shopping tab
 * kept only when goods came back.
 */
class ShoppingResultListener(
    private val page: SearchZeroPage,
    private val channels: ArrayList<Channel>,
    private val timeoutRunnable: Runnable
) : AdEventListener {
    override fun onLoaded(placementId: String, ads: List<*>) {
        val goods = ads.filterNotNull()
        ExecutorManager.MAIN_HANDLER.execute {
            page.cancelShoppingTimeout(timeoutRunnable)
            AdAppManager.cachedGoods = goods
            page.updateNewsChannels(channels, goods.isNotEmpty())
        }
    }

    override fun onError(errorCode: Int, message: String) {
        ExecutorManager.MAIN_HANDLER.execute {
            page.cancelShoppingTimeout(timeoutRunnable)
            page.updateNewsChannels(channels, false)
        }
    }
}
