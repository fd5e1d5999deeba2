package app.search5

import android.net.Uri
import app.search3.SearchRequests
import app.search3.Shortcut
import app.search3.ShortcutAction
import app.search3.StandardIntent
import io.objectbox.BoxStore

class SearchMoreQuery(
    val types: Array<String>,
    val query: String,
    val database: IndexManager,
    val userSerials: LongArray?
) {
    fun search(): Shortcut? {
        try {
            val start = System.nanoTime()

            val actualTypes = types.map { it }
                .filter { gc.j.F(SearchRequests.SearchMoreTypes, it) }
                .toTypedArray()
            // The query is URI-encoded here because kind 0 of SearchRunnable splices it straight
            // into each intent URI template; the titles below use the unencoded text.
            val queryString = Uri.encode(Cc.k_2.A0(query).toString())

            val userSerials = userSerials
            if (SearchConfigHolder.config.level.ordinal >= 3) {
                SearchConfigHolder.config.writer.debug(
                    "SSML-FrontEnd",
                    "SearchMore: query=[$queryString], types=[${actualTypes.joinToString()}], userSerials=[${userSerials?.let { gc.j.U(it) }}]"
                )
            }

            // Encoding keeps an empty query empty, so an empty query yields null before any
            // database work.
            if (queryString.isEmpty()) {
                return null
            }

            if (actualTypes.isEmpty()) {
                return null
            }

            val result = ArrayList<ShortcutAction>()

            val store = database.database.boxStore
            // The task fills result in place, so result is only read after store.T returns without
            // throwing.
            val task = SearchRunnable(database, actualTypes, queryString, result, userSerials, 0)
            // Runs the task once more after cleaning stale read transactions; a second failure rethrows the first error.
            var attempts = 0
            var firstError: Throwable? = null
            while (true) {
                try {
                    // On failure, stale read transactions are cleaned and the task runs once more;
                    // a second failure rethrows the first error, which the outer catch logs before
                    // returning null.
                    store.T(task)
                    break
                } catch (error: Throwable) {
                    val first = firstError ?: error
                    firstError = first
                    attempts++
                    try {
                        BoxStore.nativeCleanStaleReadTransactions(store.M())
                        store.t()
                    } catch (cleanupError: Throwable) {
                        if (SearchConfigHolder.config.level.ordinal >= 1) {
                            SearchConfigHolder.config.writer.error("SSML-retry", cleanupError)
                        }
                    }
                    if (attempts > 1) {
                        throw first
                    }
                }
            }

            val shortcut =
                Shortcut(
                    "search_more",
                    "search_more",
                    "search_more",
                    "",
                    "Search \"${Cc.k_2.A0(query).toString()}\" in...",
                    "Search \"<b>${Cc.k_2.A0(query).toString()}</b>\" in...",
                    0.0,
                    IntArray(0),
                    false,
                    0.0,
                    0.0,
                    ShortcutAction(
                        id = "search_more",
                        type = "search_more",
                        component = null,
                        packageName = "",
                        userSerial = -1L,
                        typeLabel = "search_more",
                        typeLabelLocalized = "",
                        iconUri = null,
                        lensQueryMatchOffsets = LongArray(0),
                        queryMatchOffsets = LongArray(0),
                        intent = StandardIntent("", "")
                    ),
                    result.toTypedArray()
                )

            if (SearchConfigHolder.config.level.ordinal >= 3) {
                SearchConfigHolder.config.writer.debug(
                    "SSML-FrontEnd",
                    "SearchMore returning ${result.size} SearchMore actions: elapsed: ${formatDurationMs(System.nanoTime() - start)}"
                )
            }

            return shortcut
        } catch (searchError: Throwable) {
            if (SearchConfigHolder.config.level.ordinal >= 1) {
                SearchConfigHolder.config.writer.error("SSML-FrontEnd", searchError)
            }
        }

        // Every failure ends here, so callers get null rather than an exception.
        return null
    }
}
