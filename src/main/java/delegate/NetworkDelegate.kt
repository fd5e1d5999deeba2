package delegate

/** Runs the workflows' API calls. */
typealias NetworkDelegate = api.ApiCaller
