/*
 * When run, applies one kind of search result to a result page's adapter, chosen by taskType. The
 * kinds are web suggestions (0), file results (1), search-in-app (2), or, for any other value,
 * passing each element to an ActionConsumer. The card branches build cards through SearchCard.of
 * and pass them to the page's resultAdapter with upsertCard or removeCardByType. Branches 0 and 2
 * then call sortAndRefresh.
 */
package app.finder.adapter

import app.finder.bean.ItemData
import app.finder.bean.JumpData
import app.tracking.ActionConsumer
import com.mi.appfinder.ui.globalsearch.searchPage.SearchResultPage
import com.mi.appfinder.ui.globalsearch.searchPage.bean.SearchInAppGroupBean
import com.mi.appfinder.ui.globalsearch.searchPage.bean.SuggestionsGroupBean

class SearchResultUpdater(
    val page: SearchResultPage,
    val list: List<*>?,
    val taskType: Int
) : Runnable {
    override fun run() {
        val localList = this.list
        val adapter = this.page
        when (taskType) {
            0 -> {
                // The JumpData card is added only when there are suggestions. An empty or null
                // list skips it but still falls through to upsert the suggestions card below.
                if (localList != null && localList.isNotEmpty()) {
                    adapter.resultAdapter.upsertCard(
                        SearchCard.of(
                            JumpData(""),
                            998,
                            "WEB_SEARCH"
                        )
                    )
                    adapter.resultAdapter.sortAndRefresh()
                }
                val resultAdapter = adapter.resultAdapter
                val searchKey = resultAdapter.context.resources.getString(2131951889)
                // Each suggestion row is the suggested text itself.
                val listOfHintBeans = ArrayList<CharSequence>()
                if (localList != null) {
                    for (str in localList) {
                        // Every element must be a String; any other type throws ClassCastException
                        // here.
                        listOfHintBeans.add(str as String)
                    }
                }
                // This also runs for a null list, so the suggestions card is upserted with no
                // rows.
                val suggestionsGroupBean = SuggestionsGroupBean(searchKey, listOfHintBeans)
                val cardType = SearchCard.of(suggestionsGroupBean, 999, "WEB_SEARCH")
                resultAdapter.upsertCard(cardType)
                resultAdapter.sortAndRefresh()
            }
            1 -> {
                // With a null list, the card of type 8 depends on the media read permissions.
                if (localList == null) {
                    val resultAdapter = adapter.resultAdapter
                    // A result of 0 means the permission is granted. When video, image and audio
                    // reads are all granted, the type 8 card is removed. If any one is missing, an
                    // ItemData card built from resource strings is upserted in its place.
                    if (androidx.core.content.ContextCompat.checkSelfPermission(adapter.context, "android.permission.READ_MEDIA_VIDEO") == 0 &&
                        androidx.core.content.ContextCompat.checkSelfPermission(adapter.context, "android.permission.READ_MEDIA_IMAGES") == 0 &&
                        androidx.core.content.ContextCompat.checkSelfPermission(adapter.context, "android.permission.READ_MEDIA_AUDIO") == 0
                    ) {
                        resultAdapter.removeCardByType(8)
                        return
                    }
                    val adapter2 = adapter.resultAdapter
                    val resources = adapter2.context.resources
                    val itemData = ItemData(
                        resources.getString(2131952245),
                        2131231104,
                        resources.getString(2131952553),
                        resources.getString(2131952554),
                        3
                    )
                    val cardType = SearchCard.of(itemData, 8, "FILE")
                    adapter2.upsertCard(cardType)
                    return
                }
                // With results, the type 8 card is removed before the file group is added.
                adapter.resultAdapter.removeCardByType(8)
                adapter.resultAdapter.addFileGroup(localList)
            }
            2 -> {
                val resultAdapter = adapter.resultAdapter
                val hint = adapter.jumpToBrowserText
                // The hint is substituted into the title string and also passed to the bean.
                val key = resultAdapter.context.resources.getString(2131951886, hint)
                val searchInApp = SearchInAppGroupBean(key, localList, hint)
                val cardType = SearchCard.of(searchInApp, 1000, "APP_SEARCH")
                resultAdapter.upsertCard(cardType)
                resultAdapter.sortAndRefresh()
            }
            else -> {
                // This branch needs a non-null list; a null list makes the !! operator throw
                // NullPointerException.
                localList!!.forEach(ActionConsumer(adapter, 6))
            }
        }
    }
}
