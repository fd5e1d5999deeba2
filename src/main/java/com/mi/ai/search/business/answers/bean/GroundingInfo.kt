package com.mi.ai.search.business.answers.bean

import com.mi.appfinder.common.annotation.KeepAll

/**
 * The webpages an answer is grounded on, which text segment each supports, and the search
 * suggestions the answer server adds.
 */
@KeepAll
data class GroundingInfo(
    val webpageInfoList: List<WebpageInfo> = emptyList(),
    val supportList: List<Support>? = null,
    val searchSuggestionList: List<SearchSuggestion>? = null
)
