package delegate

/** Runs the workflows' local searches. */
typealias SearchDelegate = api.result.SearchService
