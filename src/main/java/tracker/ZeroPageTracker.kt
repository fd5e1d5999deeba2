package tracker

import app.cache.base.SearchSourceMeadow

/** Reports clicks on the zero page's news cards, as the tab clicks are reported. */
object ZeroPageTracker {
    @JvmStatic
    fun trackCardClick(rank: Int, cardId: String) {
        val event = SearchSourceMeadow("card_click")
        event.putParam("channel_type", cardId)
        event.params["channel_rank"] = rank
        event.report()
    }
}
