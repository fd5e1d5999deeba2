/*
 * Defines a string-valued cache whose getData also reports which Source produced the value, plus a
 * Builder that assembles one. The Builder starts from ContentProviderStorage when remote is
 * preferred, or WebViewHelper otherwise, then optionally wraps it. The companion compares process
 * names from AppContextHelper to classify the calling process.
 */
package io.branch.search.internal.util

/** Describes a data container that returns a value and keeps track of a key representing it. */
internal interface Cache {

    companion object {

        /**
         * True when the user-agent process name matches neither the manifest nor the Branch
         * process name.
         */
        fun isOtherSource(context: AppContextHelper): Boolean {
            val processName = context.getUserAgentProcessName()
            return processName != context.getManifestProcessName() &&
                processName != context.getBranchProcessName()
        }

        /**
         * True only when the user-agent name differs from the manifest name but equals the Branch
         * one, so this and isOtherSource are never both true.
         */
        @JvmStatic
        fun isFallbackSource(context: AppContextHelper): Boolean =
            context.getUserAgentProcessName() != context.getManifestProcessName() &&
                    context.getUserAgentProcessName() == context.getBranchProcessName()

        @JvmStatic
        fun remoteBuilder(context: AppContextHelper): Builder = Builder(context, true)
        fun localBuilder(context: AppContextHelper): Builder = Builder(context, false)
    }

    fun clear()

    fun getData(): Pair<String?, Source>

    fun get(): String? = getData().first

    class Builder internal constructor(
        private val context: AppContextHelper,
        private val preferRemote: Boolean
    ) {

        private var logged = false

        private var throttled = false

        /**
         * Throttling wraps the base storage first and logging wraps the result, so with both
         * enabled CachingValueSource is outermost and receives calls first.
         */
        fun build(): Cache {
            var cache = if (preferRemote) ContentProviderStorage(context)
            else WebViewHelper(context)

            if (throttled) {
                cache = CachingUserAgentSource(
                    context,
                    cache
                )
            }

            if (logged)
                cache = CachingValueSource(cache)

            return cache
        }

        fun enableThrottling(): Builder {
            throttled = true
            return this
        }

        fun enableLogging(): Builder {
            logged = true
            return this
        }
    }

    enum class Source {
        REAL,
        DISK,
        PROXY,
        MEMORY
    }
}
