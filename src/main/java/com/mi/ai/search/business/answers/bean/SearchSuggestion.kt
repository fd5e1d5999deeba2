package com.mi.ai.search.business.answers.bean

import com.mi.appfinder.common.annotation.KeepAll

/**
 * A web search the answer server suggests beside an answer; a click opens url.
 */
@KeepAll
data class SearchSuggestion(
    val text: String?,
    val url: String?
)
