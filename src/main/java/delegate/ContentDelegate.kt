package delegate

/** Validates the ad content of the workflows' results. */
typealias ContentDelegate = api.result.AdService
