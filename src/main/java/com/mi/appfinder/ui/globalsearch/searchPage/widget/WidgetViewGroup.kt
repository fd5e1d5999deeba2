/*
 * A FrameLayout that records a click on a widget preview card when a finger lifts, then lets the
 * touch go on as usual. On ACTION_UP it first updates the tracker's visible page. If an entity is
 * set, it then reports the click to the ranking requester, stores the card click with the current
 * query, reports it to MultiServiceProvider and logs a search click.
 */
package com.mi.appfinder.ui.globalsearch.searchPage.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import app.finder.adapter.CardScrollTracker
import app.finder3.AppFinderHelper
import logging.Logger
import app.media.MultiServiceProvider
import app.search.animation.SearchContainerHolder
import app.search.ranking.ServerRankingRequester
import com.mi.appfinder.common.bean.WidgetPreviewEntity
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.SearchItemDbManager

class WidgetViewGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    var entity: WidgetPreviewEntity? = null
    /**
     * This is the card's index within the preview group. It is passed to getCardOffset for the
     * ranking report and sent unchanged as MultiServiceProvider's cardOffset.
     */
    var index: Int = 0
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_UP) {
            CardScrollTracker.updateVisiblePage(this)
            entity?.let {
                Logger.log("WidgetViewGroup", "dispatchTouchEvent: track widget: ${it.widgetId}")
                val scene = it.widgetId ?: "service_card"
                // Adds one to the tracker's index, so an index of 0 is reported as position 1.
                val cardPosition = CardScrollTracker.indexOfCard("WIDGET_PRE") + 1
                val cardOffset = CardScrollTracker.getCardOffset(index, "WIDGET_PRE")
                ServerRankingRequester.reportWidgetClick(
                    scene,
                    it.title.toString(),
                    it.packageName,
                    "",
                    cardOffset,
                    cardPosition,
                    8
                )
                // Falls back to an empty query when there is no search bar controller.
                val q: String = SearchContainerHolder.getSearchBarController()?.query ?: ""
                SearchItemDbManager.insertSearchCardForClick("WIDGET_PRE", q)
                MultiServiceProvider.reportClickWithDefaults(
                    card = "WIDGET_PRE",
                    title = it.title.toString(),
                    packageName = it.packageName,
                    url = null,
                    query = q,
                    cardPosition = cardPosition.toString(),
                    cardOffset = index.toString()
                )
                AppFinderHelper.logSearchClick(scene ?: "", "")
            }
        }
        // Tracking never consumes the event, so child views still receive it.
        return super.dispatchTouchEvent(ev)
    }
}
