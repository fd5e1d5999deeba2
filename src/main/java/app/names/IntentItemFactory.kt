package app.names

import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean.IntentFrom
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean.IntentItemBean

/**
 * Builds an intent item with no clicks yet: the query that led to the item (packageName, its
 * unique id) in the source's card, from the user's own clicks or the global scores.
 */
object IntentItemFactory {
    @JvmStatic
    fun create(
        source: String,
        packageName: String,
        query: String,
        intentFrom: IntentFrom = IntentFrom.User,
        gci: Double = 0.0,
    ): IntentItemBean = IntentItemBean().apply {
        this.source = source
        this.uniqueId = packageName
        this.query = query
        this.from = intentFrom.value
        // A category's score is kept as the row's direct score, where SearchScoreManager reads it.
        this.gid = gci
    }
}
