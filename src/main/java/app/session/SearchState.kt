package app.session

import app.search2.SearchBarController

/** Where the current search came from, as the search bar records it (the hint source). */
object SearchState {
    val source: String
        get() = SearchBarController.hintSource
}
