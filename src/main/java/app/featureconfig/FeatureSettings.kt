/*
 * Holds a mutable set of integer settings plus the AI search switches, with a shared instance kept
 * in the companion. The no-arg constructor seeds five of the tuning values, while the Int
 * constructor leaves all of them at zero. Code reading sInstance must run after it has been
 * assigned, which ensureInitialized checks by throwing otherwise.
 */
package app.featureconfig

class FeatureSettings {
    var timeoutSeconds: Int = 0
    var retryLimit: Int = 0
    var pageSize: Int = 0
    var maxEntries: Int = 0
    var batchSize: Int = 0
    var refreshInterval: Int = 0
    var minSamples: Int = 0
    var sampleWindow: Int = 0
    var warmupCount: Int = 0
    var cooldownLimit: Int = 0
    var sampleRate: Int = 0

    // The AI search switches AiSearchManager.loadConfig copies from the search prefs.
    var input_suggestion_cache_logic: Int = 0
    var multi_input_guide_switch: Int = 0
    var source_display_number: Int = 0
    var ai_answer_sug_switch: Int = 0
    var voice_input_switch: Int = 0
    var multimodal_strategy: Int = 0
    var text_strategy: Int = 0
    var multimodal_input_switch: Int = 0
    var result_follow_guide_switch: Int = 0
    var gemini_config: Int = 0
    var picture_search_switch: Int = 0

    constructor() {
        minSamples = 2
        sampleWindow = 2
        warmupCount = 2
        cooldownLimit = 5
        sampleRate = 2
    }

    // Leaves every setting at zero.
    constructor(@Suppress("UNUSED_PARAMETER") marker: Int)

    companion object {
        lateinit var sInstance: FeatureSettings

        // Fails with an UninitializedPropertyAccessException until the shared instance is set.
        @JvmStatic
        fun ensureInitialized() {
            sInstance
        }

        // Alias of ensureInitialized, exposed to Java as a static method.
        @JvmStatic
        fun checkInstance() = ensureInitialized()
    }
}
