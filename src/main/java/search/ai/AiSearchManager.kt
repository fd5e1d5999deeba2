package search.ai

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.session.d_2
import android.text.TextUtils
import app.aiinit.AiInitParams
import config.AnswerConfig
import app.featureconfig.FeatureSettings
import app.lambda.CallbackGroup
import app.lambda.HandlerGroup
import logging.Logger
import app.model2.Channel
import app.registry.AiAnswerConfig
import app.registry.ServiceRegistry
import app.search.config2.SearchPrefs
import app.search8.SearchCallback
import app.searchpage.SearchPage

class AiSearchManager {

    /**
     * Every entry point is a static member of the companion, and AiSearchManager instances hold no
     * state.
     */
    companion object {
        // 定义了全局AI搜索的channel key
        @JvmField
        val channel = Channel.GLOBAL_SEARCH

        /**
         * 1. 加载和初始化AI搜索配置，返回包含配置参数的FeatureSettings对象
         */
        @JvmStatic
        fun loadConfig(): FeatureSettings {
            // Creating a new instance first discards any earlier values, so fields not set below
            // keep their constructor defaults.
            FeatureSettings.sInstance = FeatureSettings()
            // Each key falls back to its default when it is absent. source_display_number defaults
            // to 5, most switch keys default to 2, and ai_answer_sug_switch and
            // picture_search_switch default to 0.
            val inputSuggestionCacheLogic = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("input_suggestion_cache_logic", 0)
            FeatureSettings.checkInstance()
            FeatureSettings.sInstance.input_suggestion_cache_logic = inputSuggestionCacheLogic
            val multiInputGuideSwitch = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("multi_input_guide_switch", 2)
            FeatureSettings.checkInstance()
            FeatureSettings.sInstance.multi_input_guide_switch = multiInputGuideSwitch
            val sourceDisplayNumber = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("source_display_number", 5)
            FeatureSettings.checkInstance()
            FeatureSettings.sInstance.source_display_number = sourceDisplayNumber
            val aiAnswerSugSwitch = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("ai_answer_sug_switch", 0)
            FeatureSettings.checkInstance()
            FeatureSettings.sInstance.ai_answer_sug_switch = aiAnswerSugSwitch
            val voiceInputSwitch = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("voice_input_switch", 2)
            FeatureSettings.checkInstance()
            FeatureSettings.sInstance.voice_input_switch = voiceInputSwitch
            val multimodalStrategy = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("multimodal_strategy", 0)
            FeatureSettings.checkInstance()
            FeatureSettings.sInstance.multimodal_strategy = multimodalStrategy
            val textStrategy = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("text_strategy", 0)
            FeatureSettings.checkInstance()
            FeatureSettings.sInstance.text_strategy = textStrategy
            val multimodalInputSwitch = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("multimodal_input_switch", 2)
            FeatureSettings.checkInstance()
            FeatureSettings.sInstance.multimodal_input_switch = multimodalInputSwitch
            val resultFollowGuideSwitch = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("result_follow_guide_switch", 2)
            FeatureSettings.checkInstance()
            FeatureSettings.sInstance.result_follow_guide_switch = resultFollowGuideSwitch
            val geminiConfig = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("gemini_config", 0)
            FeatureSettings.checkInstance()
            FeatureSettings.sInstance.gemini_config = geminiConfig
            val pictureSearchSwitch = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("picture_search_switch", 0)
            FeatureSettings.checkInstance()
            // The returned object is the same one FeatureSettings.sInstance now refers to.
            val featureSettings = FeatureSettings.sInstance
            featureSettings.picture_search_switch = pictureSearchSwitch
            return featureSettings
        }

        /**
         * 2. 启动AI搜索，接收查询参数并构造搜索请求
         */
        @JvmStatic
        fun launchSearch(context: Context, query: String, page: SearchPage?, extraParams: Bundle?) {
            // Returns silently, starting nothing, when no answer config is registered under the
            // global search channel key.
            val answerConfig = AnswerConfig.configs[channel.key]
            if (answerConfig == null) {
                return
            }

            val providerBundle = Bundle()

            // query为空且page为RESULT 不执行搜索
            if (TextUtils.isEmpty(query) && page == SearchPage.RESULT) {
                // An empty query is allowed on any other page, including a null page.
                Logger.warn("AiSearchManager", "onCallback: query is empty")
                return
            }

            // The config is registered under the AiAnswerConfig class key before the activity
            // starts.
            ServiceRegistry.services.put(AiAnswerConfig::class.java, answerConfig)

            // Neither value is changed below, so every URI carries back_page=NONE and
            // grounding=false. The query is percent-encoded and the page is inserted in string
            // form, so query "a b" on a null page gives query=a%20b&page=null.
            var originalCallback = SearchPage.NONE
            var needGrounding = false

            // 构建返回的URI，包含查询、页面信息和回退页面等参数
            val aiSearchIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("search://com.ai.search?query=${Uri.encode(query)}&page=$page&back_page=$originalCallback&grounding=$needGrounding")
            )

            // 设置Intent的包名为当前包，确保Intent能启动本应用的Activity
            aiSearchIntent.`package` = context.packageName
            // extraParams may be null, and it is passed as a Bundle extra under
            // ai_search_extra_info.
            aiSearchIntent.putExtra("ai_search_extra_info", extraParams)

            if (context !is Activity) {
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK, and CLEAR_TASK also clears the existing task the
                // activity lands in.
                aiSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }

            // Throws ActivityNotFoundException if no activity in this package handles the URI, and
            // nothing here catches it.
            context.startActivity(aiSearchIntent)
        }

        /**
         * 3. 初始化AI搜索配置并返回相关Callback
         */
        @JvmStatic
        fun initialize(context: Context, callback: SearchCallback?) {
            // Any Throwable from loadConfig or d_2.initAiEngine is caught. The callback then gets false and
            // localizedMessage, which may be null.
            runCatching {
                // 调用AI配置初始化方法来设置给定通道的AI配置信息
                val featureSettings = loadConfig()
                // The engine is called only after loadConfig returns, so a failed config read
                // never reaches it.
                d_2.initAiEngine(AiInitParams(channel, CallbackGroup(5), HandlerGroup(5), featureSettings), context)
            }.onFailure {
                // With a null callback, the outcome is dropped.
                callback?.invoke(false, it.localizedMessage)
            }.onSuccess {
                // Success means both steps returned without throwing, and the message is always
                // the fixed string "success".
                callback?.invoke(true, "success")
            }
        }

    }

}
