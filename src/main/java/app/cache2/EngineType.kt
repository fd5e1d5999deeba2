package app.cache2

/** The JavaScript engine that runs the app's scripts. */
enum class EngineType(val label: String) {
    HERMES("hermes"),
    JETPACK("jetpack")
}
