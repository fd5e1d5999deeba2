package io.branch.search.internal

/**
 * The kind of link a result or image comes from; names are matched by valueOf against stored and
 * remote values.
 */
enum class LinkType {
    REMOTE_SEARCH,
    LOCAL_SEARCH_LINK,
    LOCAL_SEARCH_AD,
    LOCAL_ZERO_STATE_LINK,
    LOCAL_ZERO_STATE_AD,
    LOCAL_SEARCH_LINK_PRELOAD,
    LOCAL_SEARCH_AD_PRELOAD,
    LOCAL_ZERO_STATE_LINK_PRELOAD,
    LOCAL_ZERO_STATE_AD_PRELOAD,
    APP_STORE_SEARCH,
    SUGGESTED_APPS,
    SUGGESTED_INSTALL,
    SUGGESTED_CONTENT,
    GROUPS
}
