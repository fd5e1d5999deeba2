package prefs

import android.content.Context
import android.content.SharedPreferences
import config.AnswerConfig

/**
 * The AI answers' own preferences (suggestions, interesting questions, the picture search
 * function), in the application context's "ai_answer" file.
 */
object AnswerPrefs {
    @JvmStatic
    val instance: AnswerPrefs
        get() = this

    @JvmStatic
    val store: AnswerPrefs
        get() = this

    private val prefs: SharedPreferences?
        get() = AnswerConfig.context?.getSharedPreferences("ai_answer", Context.MODE_PRIVATE)

    @JvmStatic
    fun getString(key: String, defValue: String?): String? = prefs?.getString(key, defValue) ?: defValue

    @JvmStatic
    fun putString(key: String, value: String?) {
        prefs?.edit()?.putString(key, value)?.apply()
    }

    @JvmStatic
    fun getPreferenceString(key: String, defValue: String?): String? = getString(key, defValue)

    @JvmStatic
    fun putPreferenceString(key: String, value: String?) = putString(key, value)
}
