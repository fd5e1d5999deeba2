package com.mi.ai.search.business.answers.bean

import com.mi.appfinder.common.annotation.KeepAll

/**
 * What stands beside an answer: the webpages it is grounded on and the mixed-out media.
 */
@KeepAll
data class AiAnswerSource(
    val groundingInfo: GroundingInfo?,
    val mixOutData: MixOutData?,
    val status: SourceStatus
)
