package io.branch.search.internal.interfaces

/**
 * The SDK's search api as an analytics source: the impressions that the app process reports for
 * the entities it shows are kept under its key.
 */
internal object BranchSearchApi {
    const val impressionsKey = "branch_search_api_impressions"
}
