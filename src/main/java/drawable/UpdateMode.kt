package drawable

/** How an animated drawable redraws on each frame. */
enum class UpdateMode {
    AUTOMATIC,
    ENABLED,
    DISABLED
}
