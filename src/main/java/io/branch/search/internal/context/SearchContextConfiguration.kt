/*
 * Pairs the local BranchConfig with the RemoteConfiguration for use in a SearchContext.
 */
package io.branch.search.internal.context

import io.branch.search.internal.BranchConfig
import io.branch.search.internal.RemoteConfiguration

internal data class SearchContextConfiguration(
    val local: BranchConfig,
    val remote: RemoteConfiguration
)
