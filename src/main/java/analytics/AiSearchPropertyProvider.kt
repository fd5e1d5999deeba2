/*
 * Supplies OneTrack's common event properties: each getDynamicProperty call builds a new map from
 * the registered answer config, the shared answer preferences, the current language and the
 * network subtype. The other override checks a configuration's database name before passing it,
 * the context and the configuration's callback to O1.h_2.
 */
package analytics

import app.registry.AiAnswerConfig
import android.content.Context
import com.xiaomi.onetrack.OneTrack
import common.CommonUtils
import app.crash.monitor.SearchContainerHolder
import app.util.AnonymousIdProvider
import logging.Logger
import prefs.AnswerPrefs
import config.AnswerConfig
import app.registry.ServiceRegistry
import java.util.HashMap

class AiSearchPropertyProvider(
    @JvmField val context: Context,
) : OneTrack.ICommonPropertyProvider, N1.b_2 {

    override fun getDynamicProperty(name: String?): MutableMap<Any, Any> {
        // The cast throws ClassCastException if the registered AnswerConfig is not an
        // AiAnswerConfig.
        val answerConfig = ServiceRegistry.getService<AnswerConfig>() as AiAnswerConfig
        val properties = HashMap<String, String>()
        properties["language"] = CommonUtils.getLanguage2()
        properties["network"] = com.bumptech.glide.c_2.networkSubtypeName(context)
        properties["ai_source"] = answerConfig.getAiSource()

        val userInfo = answerConfig.userInfo
        // The anonymous id is reported only when user info is present; otherwise u_id is the empty
        // string.
        properties["u_id"] = if (userInfo != null) AnonymousIdProvider.INSTANCE.getAnonymousId() else ""
        val prefs = AnswerPrefs.store
        // The key is built from the AI source, so source "x" reads "x_answer_session_id"; a
        // missing key gives "".
        properties["answer_session_id"] =
            prefs.getPreferenceString("${answerConfig.getAiSource()}_answer_session_id", "")

        properties["text_strategy"] = answerConfig.getStrategy().textStrategy.toString()
        properties["multimodal_strategy"] = answerConfig.getStrategy().multimodalStrategy.toString()
        properties["gemini_config"] = answerConfig.getStrategy().geminiConfig.toString()
        // Falls back to "1" when no entry point has been stored.
        properties["enter_ai_from"] = prefs.getPreferenceString("enter_ai_from", "1")

        Logger.debug("AiSearchTrackService","DynamicCommonProperty: $properties")

        // The cast compiles unchecked and succeeds at runtime because generic types are erased.
        return properties as MutableMap<Any, Any>
    }

    override fun l(configuration: SearchContainerHolder): N1.c_2 {
        val callback = configuration.callback as Bb.l_2
        val databaseName = configuration.databaseName as String?
        if (databaseName == null || databaseName.length == 0) {
            throw IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.")
        }
        return O1.h_2(context, databaseName, callback, true, true)
    }

}
