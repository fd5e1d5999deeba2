package app.registry

import config.AnswerSettings

/**
 * The AI answers configuration service that ServiceRegistry hands out: who asks and the answer
 * server's strategy values.
 */
interface AiAnswerConfig {
    val userInfo: Any?

    fun getAiSource(): String

    fun getStrategy(): AnswerSettings
}
