package service

/** Which search the finder serves; the global search is the one the app sets. */
enum class SearchType {
    GlobalSearch
}
