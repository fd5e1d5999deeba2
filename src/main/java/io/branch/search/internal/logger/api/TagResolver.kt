package io.branch.search.internal.logger.api

interface TagResolver {
    /**
     * Return the tag override when [enabled] and one is set, otherwise [tag].
     */
    fun resolveTag(
        enabled: Boolean,
        tag: String,
    ): String {
        // The override applies only when enabled and non-null; otherwise the caller's tag is kept.
        return if (enabled) LoggerDefaults.tagOverride() ?: tag else tag
    }
}
