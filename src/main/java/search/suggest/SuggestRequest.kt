package search.suggest

/** The setup and teardown rows a legacy SQL action runs around its query. */
interface SuggestRequest
