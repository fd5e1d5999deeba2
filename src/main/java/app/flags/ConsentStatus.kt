package app.flags

/** A consent setting: not yet set, denied or granted. */
enum class ConsentStatus {
    UNINITIALIZED,
    DENIED,
    GRANTED
}
