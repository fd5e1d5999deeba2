/*
 * Links a text segment to the indices of the grounding chunks that support it.
 */
package com.mi.ai.search.business.answers.bean

import com.mi.appfinder.common.annotation.KeepAll

@KeepAll
data class Support(
    val groundingChunkIndices: List<Int>,
    val segment: Segment
)
