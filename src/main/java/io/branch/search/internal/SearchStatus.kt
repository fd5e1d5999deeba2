package io.branch.search.internal

import androidx.annotation.RestrictTo

/**
 * This class represents the current state of the SDK: whether it is enabled
 * and an optional message.
 */
public class SearchStatus @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP) constructor(
    val enabled: Boolean,
    val message: String?,
) {
    /**
     * Factory with default and utilities.
     */
    public companion object {
        /**
         * The default [SearchStatus] is enabled with no extra messages.
         */
        public val DEFAULT: SearchStatus = SearchStatus(enabled = true, message = null)

        /**
         * The default [SearchStatus] is enabled with no messages.
         */
        @JvmStatic
        public fun getDefault(): SearchStatus = DEFAULT

        /** ShortcutHandler's name for [getDefault]. */
        @JvmStatic
        public fun getDefaultInstance(): SearchStatus = DEFAULT

        /**
         * Returns a search status with a disabled state and a descriptive message.
         */
        @JvmStatic
        public fun withMessage(message: String): SearchStatus {
            // Any status built here is disabled; an enabled status can carry a message only
            // through the restricted constructor, since DEFAULT has none.
            return SearchStatus(enabled = false, message)
        }
    }
}
