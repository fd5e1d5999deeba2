package app.searchpage

/**
 * The page an AI search is opened from or goes back to; its name travels in the search URI.
 */
enum class SearchPage {
    NONE,
    HOME,
    RESULT,
    INPUT,
    INPUT_VOICE,
    INPUT_FILE_SELECT
}
