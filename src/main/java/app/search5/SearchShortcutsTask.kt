/*
 * Runs one shortcut search: it rejects trivial input, expands the query into fuzzy variants and
 * splits the requested action types into plain query types and contact types. The search itself
 * runs in a read transaction through AliasSearchTask. Its elapsed time is recorded as a sample in
 * milliseconds and returned as an array. Failures at any step produce an empty array instead of an
 * exception.
 */
package app.search5

import app.search3.SearchRequests

import app.search3.FuzzyUtils
import app.search3.Shortcut
import app.search3.ShortcutTypes

class SearchShortcutsTask(
    private val query: String,
    private val maxResultCount: Int,
    private val actionTypes: Array<String>?,
    private val resultLimit: Int,
    private val db: ContactActionsRepository,
    private val pkgName: String?,
    private val userSerials: LongArray?,
    private val searchTime: Long,
    private val includeAll: Boolean
) {
    public fun run(): Array<Shortcut> {
        try {
            // An empty query or a zero count returns nothing without touching the database, while
            // a negative count means no limit.
            if (query.isEmpty() || maxResultCount == 0) {
                return emptyArray();
            }
            val queries = FuzzyUtils.buildQueryVariants(query);
            if (queries.isEmpty()) {
                return emptyArray();
            }
            val maxResultCount = if (maxResultCount < 0) Int.MAX_VALUE else maxResultCount;
            val actionTypes = actionTypes ?: ShortcutTypes.allTypes;
            // Keeps only non-contact types that are also absent from searchMoreAppList.
            var queryTypes = actionTypes.filter {
                !ShortcutTypes.isContactType(it) && (SearchRequests.searchMoreAppList.contains(it) == false)
            }.toTypedArray();
            // Reads the constructor field rather than the local defaulted one, so a null
            // actionTypes falls back to contactTypes here and to allTypes above.
            var queryContactTypes = (this.actionTypes ?: ShortcutTypes.contactTypes).filter {
                ShortcutTypes.isContactType(it)
            }.toTypedArray();

            // A single "app_component" query type prioritizes the match index
            val prioritizeMatchIndex = queryTypes.count() == 1 && queryTypes[0] == "app_component";

            // Without any plain query types, the contact action types are searched as query types
            if (queryTypes.isEmpty() && queryContactTypes.isNotEmpty()) {
                // The contact types move into queryTypes and the contact list is emptied, so each
                // type is searched only once.
                queryTypes = queryContactTypes;
                queryContactTypes = emptyArray();
            }
            if (SearchConfigHolder.getConfig().getLevel().ordinal >= 3) {
                val config = SearchConfigHolder.getConfig();
                val writer = config.getWriter();
                val queriesStr = queries.joinToString();
                val queriesTypesStr = queryTypes.joinToString();
                val contactActionTypesStr = queryContactTypes.joinToString();
                val userSerialsStr = userSerials?.toList();
                val message = "Search: queries=[" + queriesStr + "], pkgName=" + pkgName +
                        ", queryTypes=[" + queriesTypesStr + "], contactActionTypes=[" +
                        contactActionTypesStr + "], prioritizeMatchIndex=" + prioritizeMatchIndex +
                        " maxResultCount=" + maxResultCount + ", userSerials=" + userSerialsStr;
                writer.debug("SSML-FrontEnd", message);
            }
            // Reached when no plain type and no contact type survive the filters, for example when
            // every requested type is listed in searchMoreAppList.
            if (queryTypes.isEmpty()) {
                return emptyArray();
            }
            val limit = if (resultLimit < 0) Int.MAX_VALUE else resultLimit;
            // Run the search in a read transaction on the store and return the results
            val startTime = System.nanoTime();
            val matches = db.database().store.callInReadTx(AliasSearchTask(db, maxResultCount, queryContactTypes, limit, pkgName, userSerials, queryTypes, queries, query, prioritizeMatchIndex, searchTime, includeAll));
            val results = matches.toTypedArray();

            val endTime = System.nanoTime();
            val delta = endTime - startTime;
            // Converts nanoseconds to milliseconds as a Double; 2,500,000 ns records 2.5.
            db.recordSample(delta / 1E06);
            if (SearchConfigHolder.getConfig().getLevel().ordinal >= 3) {
                val config = SearchConfigHolder.getConfig();
                val writer = config.getWriter();
                val deltaStr = formatDurationMs(delta);
                val message = "Search returning " + results.size + " shortcuts: elapsed: " + deltaStr;
                writer.debug("SSML-FrontEnd", message);
            }
            return results;
        } catch (e: Throwable) {
            if (SearchConfigHolder.getConfig().getLevel().ordinal >= 1) {
                SearchConfigHolder.getConfig().getWriter().error("SSML-FrontEnd", e);
            }
            return emptyArray();
        }
    }
}
