package app.search5

/**
 * Lazy logging through SearchConfigHolder's configuration: a message is built only when the
 * configured level lets it through (debug from level 3, errors from level 1).
 */
internal object L {
    inline fun DEBUG(tag: String, message: () -> String) {
        val config = SearchConfigHolder.config
        if (config.level.ordinal >= 3) {
            config.writer.debug(tag, message())
        }
    }

    inline fun EXCEPTION(tag: String, error: Throwable, message: () -> String) {
        val config = SearchConfigHolder.config
        if (config.level.ordinal >= 1) {
            config.writer.error(tag, error, message())
        }
    }
}
