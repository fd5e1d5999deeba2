package app.appset

/**
 * The search suggestions' store.
 */
class SearchSuggestionRepository
