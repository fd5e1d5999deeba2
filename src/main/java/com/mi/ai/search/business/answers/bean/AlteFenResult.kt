package com.mi.ai.search.business.answers.bean

import com.mi.appfinder.common.annotation.KeepAll
import model.AnswerStatus

/**
 * The answer text received so far and the answer's state.
 */
@KeepAll
data class AlteFenResult(
    val result: String?,
    val status: AnswerStatus
)
