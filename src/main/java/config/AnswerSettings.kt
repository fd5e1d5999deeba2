package config

import com.mi.appfinder.common.annotation.KeepAll

/**
 * The strategy values and feature switches the AI answers read from their configuration; a switch
 * is on at 2.
 */
@KeepAll
data class AnswerSettings(
    @JvmField var id: Int = 0,
    var geminiId: Int = 0,
    var geminiConfig: Int = 0,
    @JvmField var geminiVersion: Int = 0,
    var textStrategy: Int = 0,
    var multimodalStrategy: Int = 0,
    var textStrategyGroup: Int = 0,
    var modalStrategyGroup: Int = 0,
    var model: Int = 0,
    var retryStrategy: Int = 0,
    var questionCacheMode: Int = 0,
    @JvmField var maxCount: Int = 2,
    @JvmField var limitNum: Int = 2,
    var hintSugSwitch: Int = 2,
    var inputSuggestSwitch: Int = 2,
    var addFileSwitch: Int = 2,
    var voiceInputSwitch: Int = 2,
    var photoSwitch: Int = 2,
    var multiInputGuideSwitch: Int = 2,
    var additionalQuestionMode: Int = 0,
    var count: Int = 3
)
