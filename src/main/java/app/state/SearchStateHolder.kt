package app.state

import app.search.animation.SearchContainerHolder
import app.search2.SearchBarController

/** The search now on screen: its bar controller, which holds the query; null with no search bar. */
object SearchStateHolder {
    fun current(): SearchBarController? = SearchContainerHolder.getSearchBarController()
}
