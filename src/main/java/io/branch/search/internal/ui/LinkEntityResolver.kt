package io.branch.search.internal.ui

/**
 * A helper class that contains all the entity resolvers needed to resolve a link.
 */
internal data class LinkEntityResolver(
    val name: TextSource,
    val description: TextSource?,
    val primaryImage: ImageResolver,
    val secondaryImage: ImageResolver?
)
