package app.live

/** The live channel's state shared across its pages: the live ids seen and its share link. */
object LiveConfig {
    @JvmField
    val liveIds = LinkedHashSet<String>()

    @JvmField
    var shareLink: String? = null
}
