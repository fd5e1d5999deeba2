/*
 * Sends one analytics event for a clicked search result. When invoked as a no-argument function,
 * it fills an AlgorithmResultClickEvent with the search-session and query ids, the query, card,
 * content and package, the display order, and the scores the supplied ClickScoreCalculator gives
 * for this card and sort item, then calls report once. The user-intention pair is not computed
 * here; it is read from the calculator's scoreCache.
 */
package app.cache.base

import app.search.score.ClickScoreCalculator
import com.mi.appfinder.common.bean.ISort

/**
 * 算法结果点击事件上报任务
 */
class ClickEventTask(
    @JvmField val content: String,
    @JvmField val query: String,
    @JvmField val locationCard: String,
    @JvmField val packageName: String,
    @JvmField val scorer: ClickScoreCalculator,
    @JvmField val sortItem: ISort?,
    @JvmField val showItemOrder: String,
    @JvmField val showCardOrder: String,
    @JvmField val bestMatchType: String
) : () -> Unit {
    override fun invoke(): Unit {
        // An empty content string skips the whole report, so no event is sent.
        if (!content.isEmpty()) {
            val reportManager = AlgorithmResultClickEvent()
            //搜索页sessionId
            reportManager.putParam("search_session_id", BSearchEvent.lastValue)

            //queryId
            reportManager.putParam("query_id", InstallationIds.getSearchSessionId(false))
            reportManager.putParam("query", query)
            reportManager.putParam("location_card", locationCard)
            reportManager.putParam("content", content)
            reportManager.putParam("recently_used_points", scorer.getPositionWeight(packageName).toString())
            reportManager.putParam("clicks_total_score_normal", scorer.getAllClickScore(locationCard, sortItem).toString())
            reportManager.putParam("clicks_total_query_score_normal", scorer.getQueryScore(locationCard, sortItem)
                .toString())
            reportManager.putParam("local_item_ctr", scorer.getExposureScore(locationCard, sortItem).toString())
            reportManager.putParam("local_query_ctr", scorer.getQueryCtrScore(query).toString())
            // Intention scores exist only for a non-null item on the APP card; any other card, or
            // an item with no cached entry, reports 0.0 for both values.
            val userIntentScore = when {
                sortItem == null -> Pair(0.0, 0.0)
                locationCard != "APP" -> Pair(0.0, 0.0)
                else -> scorer.scoreCache[sortItem.uniqueString] ?: Pair(0.0, 0.0)
            }
            reportManager.putParam("user_intention", userIntentScore.first.toDouble().toString())
            reportManager.putParam("user_intention_full_link", userIntentScore.second.toDouble().toString())

            reportManager.putParam("card_clicks_total_score_normal", scorer.getCardCtrScore(locationCard).toString())
            reportManager.putParam("item_ctr", scorer.getCtrScore(locationCard).toString())
            reportManager.putParam("first_score", ClickScoreCalculator.getSourceWeight(locationCard).toString())

            reportManager.putParam("show_item_order", showItemOrder)
            reportManager.putParam("show_card_order", showCardOrder)
            // Joins the two orders with a dash, e.g. card order 2 and item order 5 give 2-5.
            reportManager.putParam("show_card_item_order", "$showCardOrder-$showItemOrder")
            reportManager.putParam("package_name", packageName)
            // best_match_type is left out of the event, rather than sent empty, when there is no
            // match type.
            if (bestMatchType.isNotEmpty()) {
                reportManager.putParam("best_match_type", bestMatchType)
            }
            reportManager.report()
        }
    }
}
