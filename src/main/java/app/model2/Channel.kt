package app.model2

/** The AI engine channel a feature sets up its AI answers under; key names it in AnswerConfig.configs. */
enum class Channel(val key: String) {
    GLOBAL_SEARCH("global_search")
}
