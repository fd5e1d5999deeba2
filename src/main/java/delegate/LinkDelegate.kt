package delegate

/** Builds and validates the links of the workflows' results. */
typealias LinkDelegate = api.result.LoggingHost
