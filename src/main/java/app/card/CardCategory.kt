package app.card

/**
 * The result card kinds a search hint can name in its type (the server's names); each kind's hint
 * shows only while its card's switch is on. The score server reports a kind under its name.
 */
enum class CardCategory {
    ApplicationSuggestion,
    SettingItem,
    Operation,
    Shortcut,
    RecommendInstall;

    val reportName: String
        get() = name
}
