/*
 * Checks the level of the current SearchConfigHolder config before each write, reading the config
 * afresh on every call: ordinal 1 and up lets errors through, 2 and up warnings, 3 and up debug.
 */
package app.search5

/** The SSML importer's loggers by tag, writing through SearchConfigHolder's logger at its level. */
internal object SearchLog {
    enum class Tag(val tag: String) {
        SsmlImporter("SSML-Importer");

        fun d(message: String) {
            val config = SearchConfigHolder.config
            if (config.level.ordinal >= 3) config.writer.debug(tag, message)
        }

        /**
         * The message lambda is invoked only when the debug check passes.
         */
        fun d(message: () -> String) {
            val config = SearchConfigHolder.config
            if (config.level.ordinal >= 3) config.writer.debug(tag, message())
        }

        fun w(message: String) {
            val config = SearchConfigHolder.config
            if (config.level.ordinal >= 2) config.writer.warn(tag, message)
        }

        fun e(error: Throwable) {
            val config = SearchConfigHolder.config
            if (config.level.ordinal >= 1) config.writer.error(tag, error)
        }
    }
}
