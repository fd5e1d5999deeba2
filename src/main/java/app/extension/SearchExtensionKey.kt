package app.extension

/**
 * The search extension registered in ServiceRegistry under this class: it records each sorted
 * result list before the list is reported.
 */
interface SearchExtensionKey {
    fun recordSortResult(result: ArrayList<*>): List<*>
}
