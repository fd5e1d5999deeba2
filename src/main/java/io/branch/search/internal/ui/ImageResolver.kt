package io.branch.search.internal.ui

import kotlinx.serialization.Serializable

/**
 * Encapsulates an image extraction strategy.
 */
@Serializable
internal sealed class ImageResolver {
    /** Use the default image resolver. */
    object DefaultResolver : ImageResolver()

    /** Disables image resolution. */
    object EmptyResolver : ImageResolver()
}
