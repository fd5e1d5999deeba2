/*
 * Reacts to clicks in two unrelated lists, chosen by kind. For a language row, it makes the
 * clicked row the adapter's selection, posts the row's code into the working value of the edited
 * tab and redraws the list. For a search entry, it either deletes a history item (removing its
 * view and launching a background delete) or puts the entry's title into the search bar. Both
 * search paths make tracking calls and record the last search behavior time.
 */
package app.translate

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.cache.base.SearchEvent
import app.cache.base.SearchHistoryClickEvent
import app.config2.CommonUtils
import app.feed.ZeroPageListAdapter
import app.history.DeleteHistoryCoroutine
import app.search.animation.SearchContainerHolder
import app.search.config2.SearchPrefs
import app.dispatch2.AppUtils
import com.mi.appfinder.common.bean.FinderEntity
import com.mi.appfinder.ui.globalsearch.searchPage.SearchResultPage
import app.coroutines.CoroutineLauncher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlin.jvm.internal.Ref

public class LanguageItemClickListener : View.OnClickListener {
    /**
     * The fields take their meaning from kind. For kind 0, owner is the adapter, holder the row,
     * payload the language code, extra its display name and data the Context. For kind 1, owner
     * holds the history flag, holder the list adapter, payload the section layout, extra the entry
     * view and data the entity.
     */
    val owner: Any
    val holder: Any
    val payload: Any?
    val extra: Any
    val data: Any
    // 0: row of the language list, 1: entry of a search page list
    val kind: Int

    constructor(owner: LanguageAdapter, holder: LanguageViewHolder, payload: String, data: Context, extra: String) {
        this.owner = owner
        this.holder = holder
        this.payload = payload
        this.extra = extra
        this.data = data
        kind = 0
    }

    constructor(owner: Ref.BooleanRef, holder: ZeroPageListAdapter, payload: LinearLayout?, extra: TextView, data: FinderEntity) {
        this.owner = owner
        this.holder = holder
        this.payload = payload
        this.extra = extra
        this.data = data
        kind = 1
    }

    public override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val lvh = holder as LanguageViewHolder
                // Taken at click time so it matches where the row sits now.
                val position = lvh.getBindingAdapterPosition()
                val adapter = owner as LanguageAdapter
                adapter.selectedPosition = position
                val viewModel = adapter.source as ImageSearchViewModel
                if (viewModel.isInitialized()) {
                    // postValue delivers later on the main thread, so the LanguageObserver that
                    // updates the tab label runs after this click returns.
                    viewModel.getSearchResult().postValue(payload as String)
                } else {
                    viewModel.getLoadingState().postValue(payload as String)
                }
                // Redraws every row so the old highlight clears and the new one appears.
                adapter.notifyDataSetChanged()
                (data as Context).getString(R.string.ai_search_translate_language_tip, extra as String)
            }
            else -> {
                val isHistoryMode = (owner as Ref.BooleanRef).element
                val finderEntity = data as FinderEntity
                if (isHistoryMode) {
                    val source = SearchHistoryClickEvent.sourceId
                    AppUtils.trackSearchHistoryClick(2)
                    val itemListener = (holder as ZeroPageListAdapter).listener
                    (itemListener as SearchResultPage?)?.currentQuery = ""
                    // Null when there is no section, and then no view is removed.
                    val section = payload as LinearLayout?
                    section?.removeView(extra as TextView)
                    val title = finderEntity.title
                    // No delete is launched for an entry without a title.
                    title?.let {
                        val query = it.toString()
                        CoroutineLauncher.launch(GlobalScope, Dispatchers.IO, null, DeleteHistoryCoroutine(query, null), 2)
                    }
                    SearchPrefs.setLastSearchBehaviorTime(System.currentTimeMillis())
                } else {
                    val controller = SearchContainerHolder.getSearchBarController()
                    controller?.setQueryText(finderEntity.title.toString())
                    val pageType = SearchEvent.version
                    CommonUtils.trackSearchPageClick(3)
                    val source = SearchHistoryClickEvent.sourceId
                    AppUtils.trackSearchHistoryClick(0)
                    SearchPrefs.setLastSearchBehaviorTime(System.currentTimeMillis())
                }
            }
        }
    }
}
