package delegate

/** The debug switches that workflows read and set. */
typealias DebugDelegate = api.result.SearchHost
