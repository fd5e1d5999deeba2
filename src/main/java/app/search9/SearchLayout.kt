/*
 * Declares the search screen's parts as abstract properties that a RelativeLayout subclass must
 * supply: the search bar and its controller, the zero page, the result page, and a directed-branch
 * result page that may be null.
 */
package app.search9

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import app.search2.SearchBarController
import com.mi.appfinder.ui.globalsearch.searchBar.SearchBar
import com.mi.appfinder.ui.globalsearch.searchPage.DirectedBranchSearchResultPage
import com.mi.appfinder.ui.globalsearch.searchPage.SearchResultPage
import com.mi.appfinder.ui.globalsearch.zeroPage.SearchZeroPage

abstract class SearchLayout(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) :
    RelativeLayout(context, attributeSet, defStyleAttr) {
    abstract val directedBranchSearchResultPage: DirectedBranchSearchResultPage?

    abstract val searchBar: SearchBar

    abstract val searchBarController: SearchBarController

    abstract val searchResultView: SearchResultPage

    abstract val zeroPageView: SearchZeroPage
}
