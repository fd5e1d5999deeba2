package com.mi.ai.search.business.answers.bean

import com.mi.appfinder.common.annotation.KeepAll

/**
 * One row of the ai_answers table: an AlteFenBean with its live parts read out.
 */
@KeepAll
data class AlteFenTableBean(
    val id: Int,
    val question: String?,
    val pickFileBean: PickFileBean?,
    val result: AlteFenResult?,
    val relatedQuestions: List<String>?,
    val additionalQuestion: String?,
    val like: Boolean = false,
    val notLike: Boolean = false,
    val source: AiAnswerSource? = null,
    val isReported: Boolean = false,
    val startReadTime: Long = 0L,
    val sessionId: String? = null,
    val index: Int = 0,
    val time: Long = 0L
)
