/*
 * Builds one "search more" Shortcut for a query. It keeps only the requested types found in
 * SearchRequests.searchMoreApps, URI-encodes the trimmed query, and runs a kind-0 SearchRunnable
 * inside a read transaction on the repository's store. That runnable fills a shared list of
 * ShortcutAction entries, which become the child actions of a Shortcut whose own action is a fixed
 * placeholder. Any Throwable along the way, including one rethrown by the retry loop, is logged
 * when the level allows and turns into a null result.
 */
package app.search5

import android.net.Uri
import app.search3.SearchRequests
import app.search3.Shortcut
import app.search3.ShortcutAction
import app.search3.StandardIntent

class SearchMoreQuery(
    val types: Array<String>,
    val query: String,
    val database: ContactActionsRepository,
    val userSerials: LongArray?
) {
    fun search(): Shortcut? {
        try {
            val start = System.nanoTime()

            // Types not listed in searchMoreApps are dropped without a log entry, so a request
            // naming only unknown types ends in the empty check below.
            val actualTypes = types.map { it }
                .filter { it in SearchRequests.searchMoreApps }
                .toTypedArray()
            // The encoded form is what the runnable puts into ids and intent templates. For
            // example, "  a b " becomes "a%20b".
            val queryString = Uri.encode(query.trim())

            val userSerials = userSerials
            // Debug output appears only at level ordinal 3 or above, and errors at 1 or above; the
            // same gate is used throughout both files.
            if (SearchConfigHolder.config.level.ordinal >= 3) {
                SearchConfigHolder.config.writer.debug(
                    "SSML-FrontEnd",
                    "SearchMore: query=[$queryString], types=[${actualTypes.joinToString()}], userSerials=[${userSerials?.joinToString()}]"
                )
            }

            // A query that is empty or only whitespace encodes to an empty string and yields null
            // before the store is touched.
            if (queryString.isEmpty()) {
                return null
            }

            if (actualTypes.isEmpty()) {
                return null
            }

            val result = ArrayList<ShortcutAction>()

            val store = database.database().store
            // The second argument is an array, not a String, so the first constructor is chosen
            // and the types land in lambdaSource and the query in argument, as kind 0 expects. The
            // result list is filled in place.
            val task = SearchRunnable(database, actualTypes, queryString, result, userSerials, 0)
            // Runs the task once more after cleaning stale read transactions; a second failure rethrows the first error.
            var attempts = 0
            // The first failure is kept so the exception finally thrown is the original one, not
            // the retry's.
            var firstError: Throwable? = null
            while (true) {
                try {
                    store.runInReadTx(task)
                    break
                } catch (error: Throwable) {
                    val first = firstError ?: error
                    firstError = first
                    attempts++
                    try {
                        // A failed cleanup is only logged; the loop still makes its second
                        // attempt.
                        store.cleanStaleReadTransactions()
                    } catch (cleanupError: Throwable) {
                        if (SearchConfigHolder.config.level.ordinal >= 1) {
                            SearchConfigHolder.config.writer.error("SSML-retry", cleanupError)
                        }
                    }
                    // Trace: the first failure sets attempts to 1 and the loop runs again; a
                    // second failure sets it to 2 and the first error is thrown to the outer
                    // catch, which returns null.
                    if (attempts > 1) {
                        throw first
                    }
                }
            }

            // The display texts use the trimmed raw query, not the encoded one, so "a b" shows as
            // written; the second text wraps it in bold markup.
            val shortcut =
                Shortcut(
                    "search_more",
                    "search_more",
                    "search_more",
                    "",
                    "Search \"${query.trim()}\" in...",
                    "Search \"<b>${query.trim()}</b>\" in...",
                    0.0,
                    IntArray(0),
                    false,
                    0.0,
                    0.0,
                    ShortcutAction(
                        shortcutId = "search_more",
                        groupId = "search_more",
                        component = null,
                        packageName = "",
                        userSerial = -1L,
                        type = "search_more",
                        label = "search_more",
                        iconUri = null,
                        searchTimes = LongArray(0),
                        usageTimes = LongArray(0),
                        openParams = StandardIntent("", "")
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

        return null
    }
}
