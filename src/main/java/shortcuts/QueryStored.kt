package shortcuts

import app.search3.Shortcut
import app.search5.ContactActionsRepository

/**
 * The stored shortcuts of [types] for zero state, at most [limit], with no recent, most-viewed or
 * app-count caps (the -1s), as SearchRequests.queryStored loads them.
 */
suspend fun ContactActionsRepository.queryStored(types: Array<String>, limit: Int, packageNames: Array<String> = emptyArray()): Array<Shortcut> =
    loadZeroState(limit, types, -1, -1, -1, packageNames, null, null)
