package io.branch.search.internal

/**
 * The request parameters the remote configuration can bind by name.
 */
internal object RequestParams {
    enum class ParamKey {
        Locale,
        SDKVersion
    }
}
