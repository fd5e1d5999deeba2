package api.result

/**
 * The search library's debug switches, set through debug commands typed into the search box.
 */
enum class SearchFlag {
    DEBUG_INFO_IN_LOCAL_RESULT_NAMES,
    FORCE_LOCAL_SEARCH_FALLBACK,
    SSML_APPS,
    NO_SQL
}
