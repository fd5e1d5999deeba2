package com.mi.ai.search.business.answers.bean

import androidx.lifecycle.MutableLiveData

/**
 * One question of an AI answers conversation and what answers it; the answer list observes the
 * live parts. sessionId is the conversation, index the question's number in it.
 */
class AlteFenBean(
    var question: String?,
    var pickFileBean: PickFileBean?,
    val result: MutableLiveData<AlteFenResult>,
    val relatedQuestions: MutableLiveData<List<String>> = MutableLiveData(),
    val additionalQuestion: MutableLiveData<String> = MutableLiveData(),
    var like: Boolean = false,
    var notLike: Boolean = false,
    val source: MutableLiveData<AiAnswerSource> = MutableLiveData(),
    var isReported: Boolean = false,
    var startReadTime: Long = 0L,
    var sessionId: String? = null,
    var index: Int = 0,
    var time: Long = 0L
) {
    /** Marked in the history list's selection mode. */
    var selected: Boolean = false
}
