package io.branch.search.internal.ui

import io.branch.search.internal.BranchApp
import io.branch.search.ui.BranchEntity

/**
 * Provides the resolvers that turn an app and its links into entities.
 */
internal interface EntityResolverProvider {

    /**
     * An [AppEntityResolver] that resolves the base app.
     * If null, no entities are resolved for the app itself.
     */
    val source: AppEntityResolver?

    /**
     * A [LinkEntityResolver] that resolves all links.
     */
    val resolver: LinkEntityResolver

    /**
     * Collect all [BranchEntity]s given a [BranchApp]
     */
    fun collectEntities(
        info: SkeletonVisitor,
        app: BranchApp
    ): List<BranchEntity> {
        // Resolve the app itself, if applicable
        val source = this.source?.let { resolver ->
            resolver.resolveApp(info, app)
        } ?: emptyList()

        // Resolve links
        val links = mutableListOf<BranchEntity>()
        app.links.forEach { link ->
            val resolver = when {
                link.isAd -> {
                    // The flag is set as soon as an ad link is seen, even if no entity is built
                    // from it.
                    info.processedAd = true
                    info.adLogic.resolver
                }
                // Otherwise we use the regular link resolver.
                else -> this.resolver
            }
            // Links that resolve to no entity are skipped. Output keeps app.links order, with the
            // app's own entities appended after all links.
            resolver.buildEntity(info, app, link)?.let { links.add(it) }
        }

        // Provide the final list with links + source
        return links + source
    }
}
