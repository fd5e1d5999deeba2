package config

import android.content.Context
import app.registry.AiAnswerConfig

/**
 * The AI answers' configuration for one channel: who asks (source, channel, token, user) and the
 * settings. One is kept per channel in [configs]; the one in use is registered as the
 * AiAnswerConfig service. getConfig, getStrategy and getSettings read the same settings.
 */
class AnswerConfig(
    private val aiSource: String,
    private val channel: String,
    private val token: String?,
    override val userInfo: Any?
) : AiAnswerConfig {
    private val settings = AnswerSettings()

    val config: AnswerSettings
        @JvmName("config") get() = settings

    val strategy: AnswerSettings
        @JvmName("strategy") get() = settings

    fun getConfig(): AnswerSettings = settings

    fun getSettings(): AnswerSettings = settings

    override fun getStrategy(): AnswerSettings = settings

    override fun getAiSource(): String = aiSource

    fun getChannel(): String = channel

    fun getToken(): String? = token

    /** The user the answer sessions are stored under: the asking source. */
    fun getUserId(): String = aiSource

    /** Session ids are this prefix and the time the session started. */
    fun getSessionPrefix(): String = aiSource + "_"

    companion object {
        @JvmField
        val configs = HashMap<String, AnswerConfig>()

        /**
         * The application context the AI answers run in; set by the AI engine's setup
         * (AiSearchManager.initialize) or when an answers screen starts.
         */
        @JvmField
        var context: Context? = null

        var appContext: Context?
            get() = context
            set(value) {
                context = value
            }
    }
}
