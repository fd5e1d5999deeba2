package com.mi.ai.search.business.answers.bean

import com.mi.appfinder.common.annotation.KeepAll

/**
 * Which page of the stored interesting questions is shown next.
 */
@KeepAll
data class QuestionRecorderBean(
    var loopIndex: Int = 0
)
