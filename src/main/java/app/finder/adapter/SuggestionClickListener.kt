/*
 * Handles taps on a suggestion row (kind 0) and on its secondary control (any other kind). A row
 * tap first recomputes CardScrollTracker's visible page from the tapped view. It then opens the
 * query in a region-specific app, the AI search, or a web search, and records the click. The other
 * kind records the click the same way but only places the suggestion in the search bar. The search
 * type passed to recordClick is 3 for AI search and 2 otherwise.
 */
package app.finder.adapter

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.config2.CommonUtils
import app.finder.startup.AppContext
import app.searchpage.SearchPage
import report.AppReportHelper
import app.search.animation.SearchContainerHolder
import app.search.config2.SearchPrefs
import app.util7.AppUtils
import search.ai.AiSearchManager

class SuggestionClickListener(
    val adapter: SuggestionAdapter,
    val query: CharSequence,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        val listener = this.query
        val host = this.adapter
        when (kind) {
            0 -> {
                CardScrollTracker.updateVisiblePage(view)
                var searchType: Int?
                if ("RU".equals(CommonUtils.region, ignoreCase = true)) {
                    val ctx = host.context
                    val query = listener.toString()
                    try {
                        // In the RU region the query opens in the named package when it is
                        // installed. Otherwise, or if the check or the launch throws, it falls
                        // back to a web search.
                        val isInstalled =
                            AppReportHelper.isPackageInstalled(AppContext.context, "com.yandex.searchapp")
                        if (isInstalled) {
                            val intent = Intent("android.intent.action.VIEW").apply {
                                // The query is URI-encoded before being appended, so spaces and
                                // reserved characters in it cannot break the link.
                                data = Uri.parse(
                                    "yandex-app-open://?uri=viewport%3A%2F%2F%3Fclid%3DYOUR_CLID%26text%3D" + Uri.encode(
                                        query
                                    )
                                )
                                // The adapter's context need not be an Activity, and starting an
                                // activity from a non-Activity context requires
                                // FLAG_ACTIVITY_NEW_TASK.
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                // Setting the package limits the intent to that one app, not to
                                // any handler of the URI.
                                `package` = "com.yandex.searchapp"
                            }
                            ctx.startActivity(intent)
                        } else {
                            AppUtils.openWebSearch(ctx, query)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        AppUtils.openWebSearch(ctx, query)
                    }
                    searchType = Integer.valueOf(2)
                } else if (SearchPrefs.isAiAnswerFunctionEnabled()) {
                    val query = listener.toString()
                    // An empty query launches nothing, yet searchType is still set to 3 and the
                    // click is still recorded.
                    if (!TextUtils.isEmpty(query)) {
                        AiSearchManager.launchSearch(host.context, query, SearchPage.RESULT, Bundle())
                    }
                    searchType = Integer.valueOf(3)
                } else {
                    AppUtils.openWebSearch(host.context, listener.toString())
                    searchType = Integer.valueOf(2)
                }
                host.recordClick(listener, searchType)
            }
            else -> {
                // The priority matches the row tap: 3 only outside RU with AI answers enabled,
                // otherwise 2. No search starts here; the text is only placed in the search bar
                // when a controller exists.
                val finalValue = if (!"RU".equals(CommonUtils.region, ignoreCase = true) &&
                    SearchPrefs.isAiAnswerFunctionEnabled()
                ) 3 else 2
                host.recordClick(listener, Integer.valueOf(finalValue))
                val controller = SearchContainerHolder.getSearchBarController()
                controller?.setQueryText(listener.toString())
            }
        }
    }
}
