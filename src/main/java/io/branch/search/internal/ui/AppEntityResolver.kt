package io.branch.search.internal.ui

/**
 * Abstracts the extraction of strings and images from an app entity.
 *
 * @property name how to resolve the name of an app entity.
 * @property description how to resolve the description of an app entity.
 * @property primaryImage how to resolve the primary image of an app entity.
 * @property secondaryImage how to resolve the secondary image of an app entity.
 */
internal data class AppEntityResolver(
    val name: TextSource,
    val description: TextSource? = null,
    val primaryImage: ImageResolver = ImageResolver.DefaultResolver,
    val secondaryImage: ImageResolver? = null,
)
