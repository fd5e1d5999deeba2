package delegate

/** Runs the workflows' queries on the raw SQL databases. */
typealias DatabaseDelegate = api.result.QueryDatabase
