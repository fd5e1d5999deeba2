package com.mi.ai.search.business.answers.bean

import com.mi.appfinder.common.annotation.KeepAll

/**
 * A span of the answer text, as UTF-8 byte offsets.
 */
@KeepAll
data class Segment(
    val startIndex: Int = 0,
    val endIndex: Int = 0
)
