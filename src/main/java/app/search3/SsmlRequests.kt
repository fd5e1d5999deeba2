package app.search3

import app.search5.ContactActionsRepository

/**
 * The suspend requests of [SearchRequests] in the form its Kotlin callers use (named arguments),
 * with SearchRequests' type lists.
 */
object SsmlRequests {
    val searchMoreApps: Array<String> get() = SearchRequests.searchMoreApps
    val searchMoreAppList: Array<String> get() = SearchRequests.searchMoreAppList
    val searchMoreAllAppList: Array<String> get() = SearchRequests.searchMoreAllAppList
    val linkTypes: Array<String> get() = SearchRequests.linkTypes

    /** Re-imports the shortcuts of [types]; every type when they are left out. */
    suspend fun fetchApps(resultsCallback: ContactActionsRepository, types: Array<String> = ShortcutTypes.allTypes) =
        resultsCallback.databaseHolder.refreshTypes(types)

    /** The whole index: the settings shortcuts, then every type. */
    suspend fun refreshIndex(session: ContactActionsRepository) {
        session.databaseHolder.importSettings()
        fetchApps(session)
    }
}
