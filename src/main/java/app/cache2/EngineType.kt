package app.cache2

/** The JavaScript engine that runs the app's scripts. */
enum class EngineType(val label: String) {
    HERMES("hermes"),
    JETPACK("jetpack");

    /** The name stored as the engine type and reported; also the key of its executor in SharedCache.engines. */
    val kind: String
        get() = label
}
