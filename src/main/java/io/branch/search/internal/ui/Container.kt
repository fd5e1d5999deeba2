package io.branch.search.internal.ui

import io.branch.search.internal.BranchApp
import io.branch.search.ui.BranchEntity

/**
 * One container of a [SkeletonLayout]: which apps' results it shows (those of its container
 * type), and how their entities, header and image are resolved. The remote configuration names
 * its variants by their class names (see ContainerAdapter).
 */
internal sealed class Container {
    abstract val containerType: String?

    /** One group of app entities, at most [maxApps] of them when set. */
    data class AppsContainer(
        val header: String?,
        val entities: AppEntityResolver,
        val maxApps: Int?,
        override val containerType: String?
    ) : Container()

    /** One group per app, with its own header and image, holding the app's links. */
    data class LinksContainer(
        val header: TextSource?,
        val primaryImage: ImageResolver?,
        val entities: LinkEntityResolver,
        val includeAppAtTop: AppEntityResolver?,
        override val containerType: String?
    ) : Container(), EntityResolverProvider {
        override val source: AppEntityResolver? get() = includeAppAtTop
        override val resolver: LinkEntityResolver get() = entities
    }

    /** One group with the links of every app. */
    data class FlatLinkContainer(
        val header: TextSource.Dictionary?,
        val entities: LinkEntityResolver,
        val includeAppAtTop: AppEntityResolver?,
        override val containerType: String?
    ) : Container(), EntityResolverProvider {
        override val source: AppEntityResolver? get() = includeAppAtTop
        override val resolver: LinkEntityResolver get() = entities
    }

    /** The entities of one app (see [EntityResolverProvider.collectEntities]). */
    fun resolveEntities(info: SkeletonVisitor, app: BranchApp): List<BranchEntity> = when (this) {
        is AppsContainer -> entities.resolveApp(info, app)
        is LinksContainer -> collectEntities(info, app)
        is FlatLinkContainer -> collectEntities(info, app)
    }
}
