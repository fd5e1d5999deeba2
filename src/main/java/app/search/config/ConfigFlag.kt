package app.search.config

/** A condition an upload schedule waits for. */
enum class ConfigFlag {
    NETWORK_UNMETERED,
    DEVICE_IDLE,
    DEVICE_CHARGING
}
