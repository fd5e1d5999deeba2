/*
 * Shows search-suggestion text rows and reports clicks on them. bindItem picks a leading icon and
 * its size from the region, the AI-answer setting and the device's search package. It then sets
 * the text and its accessibility description and wires two SuggestionClickListeners: kind 0 on the
 * whole row and kind 1 on a separate child view. Both listeners call back into recordClick, which
 * logs the click. It also reports the click's position using CardScrollTracker's card order and
 * per-card item counts.
 */
package app.finder.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.finder3.AppFinderHelper
import app.finder.base.BaseFinderAdapter
import app.config2.CommonUtils
import app.utils.CommonUtils as DisplayUtils
import app.finder.base.ItemViewHolder
import app.media.MultiServiceProvider
import app.search.animation.SearchContainerHolder
import app.search.config.SearchRemoteConfig
import app.search.config2.SearchPrefs
import app.search2.SearchBarController
import app.util7.AppUtils
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.SearchItemDbManager

class SuggestionAdapter(
    count: Int,
    context: Context,
    step: List<CharSequence>?
) : BaseFinderAdapter<CharSequence>(
    count,
    context,
    step
) {

    override fun bindItem(holder: ItemViewHolder?, item: CharSequence) {
        var iconRes = 0
        var finalWidthPx = 0
        if (holder != null) {
            val listener = holder.getView(2131428216) as AppCompatImageView?
            if (listener != null) {
                var defaultIcon: Drawable? = null
                // The checks run in a fixed order: the region wins over the AI setting, and both
                // win over the search package. recordClick uses the same order to pick its label.
                if ("RU".equals(CommonUtils.region, ignoreCase = true)) {
                    finalWidthPx = DisplayUtils.dpToPx(26)
                    iconRes = 2131231119
                } else if (SearchPrefs.isAiAnswerFunctionEnabled()) {
                    finalWidthPx = DisplayUtils.dpToPx(26)
                    iconRes = 2131231128
                } else if ("com.google.android.googlequicksearchbox" == AppUtils.searchPackage) {
                    finalWidthPx = DisplayUtils.dpToPx(26)
                    iconRes = 2131231130
                } else {
                    // With no explicit resource, the default drawable is set directly and iconRes
                    // stays 0, so it is not overwritten below. Only when no default exists does
                    // the view get the smaller 22dp fallback resource.
                    defaultIcon = AppUtils.defaultIcon
                    if (defaultIcon != null) {
                        finalWidthPx = DisplayUtils.dpToPx(26)
                        listener.setImageDrawable(defaultIcon)
                    } else {
                        finalWidthPx = DisplayUtils.dpToPx(22)
                        iconRes = 2131231131
                    }
                }
                // Width and height get the same value, keeping the icon square at the chosen size.
                val lp = listener.layoutParams
                lp.width = finalWidthPx
                lp.height = finalWidthPx
                listener.layoutParams = lp
                if (iconRes != 0) {
                    listener.setImageResource(iconRes)
                }
            }
        }
        if (holder != null) {
            val listener = holder.getView(2131429020) as TextView?
            if (listener != null) {
                listener.text = item
                // The suggestion is formatted into the description, so the spoken text includes
                // the suggestion itself.
                val resString = listener.context.getString(2131952789, item)
                listener.contentDescription = resString
            }
        }
        if (holder != null) {
            val listener = holder.itemView
            listener.setOnClickListener(SuggestionClickListener(this, item, 0))
        }
        if (holder != null) {
            // This child view gets a listener of kind 1, which records the click and fills the
            // query instead of opening a search.
            val listener = holder.getView(2131428208)
            if (listener != null) {
                listener.setOnClickListener(SuggestionClickListener(this, item, 1))
                val resString = listener.context.getString(2131952788, item)
                listener.contentDescription = resString
            }
        }
    }

    /**
     * str is the clicked suggestion and num is the search type chosen by SuggestionClickListener.
     */
    fun recordClick(str: CharSequence?, num: Int?) {
        val searchBarController = SearchContainerHolder.getSearchBarController()
        val container = searchBarController?.query
        app.dispatch2.AppUtils.trackSuggestionClick(container, str?.toString(), num)
        // The label follows bindItem's order: the region first, then the AI setting, otherwise the
        // plain related-search label.
        val region = if ("RU".equals(CommonUtils.region, ignoreCase = true)) {
            "yandex"
        } else if (SearchPrefs.isAiAnswerFunctionEnabled()) {
            "related_search_ai"
        } else {
            "related_search"
        }
        AppFinderHelper.logSearchClick(region, SearchBarController.hintSource)
        // A null suggestion is still tracked and logged above, but it skips the position reports
        // below.
        if (str != null) {
            // indexOfCard returns -1 when WEB_SEARCH is not laid out, so cardIndex is 1-based and
            // becomes 0 in that case.
            val cardIndex = CardScrollTracker.indexOfCard("WEB_SEARCH") + 1
            val method = dataList.indexOf(str) + 1
            // getCardOffset adds the item counts of every card before WEB_SEARCH to the 1-based
            // row. For example, with card order [A, WEB_SEARCH], A holding 3 items and the third
            // suggestion clicked, method is 3, cardIndex is 2 and finalCardIndex is 6. If
            // WEB_SEARCH is absent, the row number comes back unchanged.
            val finalCardIndex = CardScrollTracker.getCardOffset(method, "WEB_SEARCH")
            SearchRemoteConfig.reportContentClick(
                region,
                str.toString(),
                null,
                null,
                null,
                finalCardIndex,
                cardIndex
            )
            val searchBarController = SearchContainerHolder.getSearchBarController()
            // Without a search bar controller, the query is stored and reported as an empty
            // string.
            val container2 = searchBarController?.query ?: ""
            SearchItemDbManager.insertSearchCardForClick("WEB_SEARCH", container2)
            // Here the position is the plain 1-based row within this adapter, not the offset sent
            // to SearchRemoteConfig above.
            MultiServiceProvider.reportClick(
                "WEB_SEARCH",
                str.toString(),
                "",
                null,
                container2,
                cardIndex.toString(),
                (dataList.indexOf(str) + 1).toString()
            )
        }
    }
}
