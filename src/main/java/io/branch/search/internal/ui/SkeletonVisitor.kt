/*
 * Holds the state shared through one layout resolution: context, request log, ad key,
 * ad-preparation hook, and the mutable processedAd flag that buildContainers sets.
 */
package io.branch.search.internal.ui

import io.branch.search.internal.BranchApp
import io.branch.search.internal.analytics.VirtualRequest
import io.branch.search.internal.context.SearchContext

internal data class SkeletonVisitor(
    val searchContext: SearchContext,
    val virtualRequest: VirtualRequest,
    val adLogic: ImageKey,
    val prepareAds: (SkeletonVisitor, List<BranchApp>) -> List<BranchApp>,
    val api: SkeletonApi,
    var processedAd: Boolean = false
)
