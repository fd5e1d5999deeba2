package io.branch.search.internal.ui

/**
 * The search whose results a skeleton lays out.
 */
internal enum class SkeletonApi {
    LocalSearch,
    AppStore
}
