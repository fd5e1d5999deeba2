/*
 * Turns a SkeletonLayout and a list of BranchApp results into UI BranchContainers. resolve builds
 * a SkeletonVisitor whose prepareAds is adjustExistingAd and passes it to resolveVisitor, which
 * asks each container to build groups from the apps matching its containerType. Inside a
 * container, plain apps go through resolveApp, and ads with links go through the visitor's adLogic
 * resolver and buildEntity. One visitor is shared across all containers, so a processedAd flag set
 * by one container makes adjustExistingAd drop ads in the ones after it, and removals and opened
 * results are recorded on its virtualRequest.
 */
package io.branch.search.internal.ui

import strings.StringProvider
import io.branch.search.internal.AppLink
import io.branch.search.internal.BranchApp
import io.branch.search.internal.ParcelableRequest
import io.branch.search.internal.analytics.VirtualRequest
import io.branch.search.internal.context.SearchContext
import io.branch.search.ui.AppEntityFactory
import io.branch.search.ui.BranchContainer
import io.branch.search.ui.BranchEntity
import io.branch.search.ui.Image
import kotlin.math.min

/**
 * Converts internal BranchApps to public/UI grade BranchContainers.
 */
internal fun SkeletonLayout.resolve(
    searchContext: SearchContext,
    apps: List<BranchApp>,
    virtualRequest: VirtualRequest,
    api: SkeletonApi,
    skipTracking: Boolean = false
): List<BranchContainer> {
    // Each call creates a new visitor with processedAd false, so ads are deduplicated within one
    // resolve call only.
    return resolveVisitor(
        apps = apps,
        skipTracking = skipTracking,
        visitor = SkeletonVisitor(
            searchContext = searchContext,
            virtualRequest = virtualRequest,
            adLogic = adLogic,
            prepareAds = SkeletonVisitor::adjustExistingAd,
            api = api
        )
    )
}

/**
 * Concatenates each container's groups in layout order and drops groups with empty content.
 */
internal fun SkeletonLayout.resolveVisitor(
    apps: List<BranchApp>,
    visitor: SkeletonVisitor,
    skipTracking: Boolean
): List<BranchContainer> {
    return try {
        when (this) {
            is SkeletonLayout.Default -> {
                containers.flatMap { it.buildContainers(apps, visitor) }
                    .filter { it.content.isNotEmpty() }
                    .also { containers ->
                        if (!skipTracking) {
                            // Only actions that open a search result are recorded; skipTracking turns this off.
                            containers.flatMap { it.content }.mapNotNull { it.entityActions.resultEntity }
                                .forEach { visitor.virtualRequest.addPlainResult(it) }
                        }
                    }
            }
        }
    } catch (e: Exception) {
        // Any exception while building, such as the unknown-action exception from buildEntity,
        // discards the whole layout rather than one container, and the error is logged with the
        // request id.
        visitor.searchContext.analytics.logErrorWithExtras(
            "UISkeletonResolver.resolve", e,
            mapOf("request_id" to visitor.virtualRequest.requestId)
        )
        emptyList()
    }
}

/**
 * Converts a [BranchApp] to a [BranchEntity.App].
 */
internal fun AppEntityResolver.resolveApp(
    info: SkeletonVisitor,
    app: BranchApp
): List<BranchEntity.App> {
    // Returns at most one entity. Ads never become app entities here. An app with no launch
    // component, or one whose primary image cannot be resolved, is recorded as a removal. A
    // ParcelableRequest whose first link has type "app" in any letter case is dropped without a
    // removal record.
    return when {
        app.isAd -> emptyList()
        // This is checked before image resolution, so an app that cannot be launched is removed
        // even if it has an image.
        info.searchContext.contextDelegate.getLaunchComponent(app.packageName, app.userHandle) == null -> {
            info.virtualRequest.addRemoval(app, "Unable to launch app").run { emptyList() }
        }
        (app as? ParcelableRequest)?.run { links.firstOrNull()?.type?.lowercase() == "app" } ?: false -> emptyList()
        else -> {
            val image = primaryImage.resolveImage(
                info.searchContext.contextDelegate, app, null
            )
            when (image) {
                null -> info.virtualRequest.addRemoval(app, "Unnecessary app wrapper").run { emptyList() }
                else -> buildApp(info, app, image, info.searchContext.dictionary).run { listOf(this) }
            }
        }
    }
}

/**
 * The title falls back to an empty string when resolveTitle gives null, and the launch component
 * is looked up again rather than passed in.
 */
internal fun AppEntityResolver.buildApp(
    info: SkeletonVisitor,
    app: BranchApp,
    primaryImage: Image,
    dictionary: StringProvider,
) = AppEntityFactory.createApp(
    entityActions = EntityActions.AppEntityParams(internalApp = app),
    title = name.resolveTitle(app, null, dictionary).orEmpty(),
    primaryImage = primaryImage,
    packageName = app.packageName,
    name = info.searchContext.contextDelegate.getLaunchComponent(app.packageName, app.userHandle),
    userHandle = app.userHandle,
    installState = app.installState
)

/**
 * Returns null when the primary image cannot be resolved; the ad path in buildContainers then
 * drops it with filterNotNull. Otherwise resolveResultType picks the entity. An app callback gives
 * an app entity for the BranchApp. An app-store callback carries the callback's rating, download
 * and size figures, with package name and ad state taken from the link. A shortcut callback adds
 * an optional secondary app icon.
 */
internal fun LinkEntityResolver.buildEntity(
    info: SkeletonVisitor,
    app: BranchApp,
    link: AppLink,
): BranchEntity? {
    val image = this.primaryImage.resolveImage(
        info.searchContext.contextDelegate, app, link
    ) ?: return null
    val action = resolveResultType(app, link)

    return when (action) {
        is ActionsCallbacks.AppCallback -> {
            AppEntityFactory.createApp(
                entityActions = EntityActions.AppEntityParams(internalApp = app),
                title = this.name.resolveTitle(app, link, info.searchContext.dictionary).orEmpty(),
                primaryImage = image,
                packageName = app.packageName,
                name = info.searchContext.contextDelegate.getLaunchComponent(app.packageName, app.userHandle),
                userHandle = app.userHandle,
                installState = app.installState
            )
        }
        is ActionsCallbacks.AppStoreCallback -> BranchEntity.AppStore.create(
            entityActions = EntityActions.LinkEntityParams(appLink = link),
            title = this.name.resolveTitle(app, link, info.searchContext.dictionary).orEmpty(),
            description = this.description?.resolveTitle(app, link, info.searchContext.dictionary),
            icon = image,
            assetLinks = emptyList(),
            averageRating = action.averageRating,
            ratingsCount = action.ratingsCount,
            downloadsCount = action.downloadsCount,
            App_size_in_mb = action.appSizeInMB,
            packageName = link.app.packageName,
            adState = link.installState
        )
        is ActionsCallbacks.ShortcutCallback -> {
            BranchEntity.Shortcut.create(
                entityActions = EntityActions.LinkEntityParams(appLink = link),
                title = this.name.resolveTitle(app, link, info.searchContext.dictionary).orEmpty(),
                description = this.description?.resolveTitle(app, link, info.searchContext.dictionary),
                icon = image,
                appIcon = this.secondaryImage?.resolveImage(info.searchContext.contextDelegate, app, link),
                adState = link.installState,
            )
        }
        else -> {
            // Any other result type aborts the whole resolution through the catch in
            // resolveVisitor.
            throw Exception("Unknown content type while parsing resolving link entities $action")
        }
    }
}

/**
 * Each container sees only apps whose containerType equals its own, compared with equality, so a
 * null container type matches only apps whose type is also null.
 */
internal fun Container.buildContainers(
    apps: List<BranchApp>,
    info: SkeletonVisitor
): List<BranchContainer> {
    val filteredApps = apps.filter { it.containerType == containerType }

    return when (this) {
        is Container.AppsContainer -> {
            // maxApps keeps the first apps in order. For example, 7 matching apps with maxApps 5
            // keeps the first 5, and 3 apps keep all 3. A null maxApps keeps every app.
            val limitedApps = this.maxApps
                ?.let { maxApps ->
                    val count = min(filteredApps.size, maxApps)
                    filteredApps.slice(0 until count)
                } ?: filteredApps
            val title = this.header
            // prepareAds runs on the capped list, so an ad past maxApps is cut before it could be
            // moved.
            val items = info.prepareAds(info, limitedApps)
                .flatMap { app ->
                    when {
                        app.isAd && app.links.isNotEmpty() -> {
                            // The flag is set before the entity is built, so it stays set even if
                            // buildEntity returns null for lack of an image. This makes later
                            // containers drop their ads.
                            info.processedAd = true
                            listOf(
                                info.adLogic.resolver.buildEntity(
                                    info,
                                    app,
                                    app.links[0]
                                )
                            )
                        }
                        app.isAd -> {
                            info.virtualRequest.addRemoval(
                                app,
                                "Application was an Ad with no links"
                            )
                            emptyList()
                        }
                        else -> this.entities.resolveApp(info, app)
                    }
                }.filterNotNull()

            // Yields one group even when no items survive; resolveVisitor removes groups whose
            // content is empty.
            listOf(
                SearchResultsGroup(
                    header = title,
                    headerImage = null,
                    entities = items,
                    groupName = this.containerType ?: ""
                )
            )
        }
        is Container.LinksContainer -> filteredApps.map {
            // Makes one group per matching app, with header text and image resolved against that
            // app and no link.
            SearchResultsGroup(
                header = this.header?.resolveTitle(
                    it, null, info.searchContext.dictionary
                ),
                headerImage = this.primaryImage?.resolveImage(
                    info.searchContext.contextDelegate, it, null
                ),
                entities = this.resolveEntities(info, it),
                groupName = this.containerType ?: ""
            )
        }
        is Container.FlatLinkContainer -> {
            // Merges the entities of all matching apps into a single group whose header is
            // resolved with no app or link.
            listOf(
                SearchResultsGroup(
                    header = this.header?.resolveTitle(
                        null, null, info.searchContext.dictionary
                    ),
                    headerImage = null,
                    entities = filteredApps.flatMap { this.resolveEntities(info, it) },
                    groupName = this.containerType ?: ""
                )
            )
        }
    }
}

/**
 * Drops every ad once processedAd is set, then, for an IndexedResolverKey, may move the first ad
 * to key.index.
 */
internal fun SkeletonVisitor.adjustExistingAd(
    appsRaw: List<BranchApp>
) = appsRaw
    .filter { !(this.processedAd && it.isAd) }
    .run {
        val key = this@adjustExistingAd.adLogic
        when (key) {
            is ImageKey.ResolverKey -> {
                this
            }
            is ImageKey.IndexedResolverKey -> {
                when (val application = this.indexOfFirst { it.isAd }) {
                    -1 -> {
                        this
                    }
                    else -> {
                        // A move is only considered when the list has more than one item and the
                        // first ad sits at index 0. An ad found later in the list is left where it
                        // is.
                        val alternative = if (size == 1) null else {
                            application.takeIf { it == 0 }?.run { 1 }
                        }

                        // The ad moves only if the app right after it has a different package
                        // name.
                        val shouldChange = alternative?.let {
                            this[application].packageName != this[it].packageName
                        } ?: false

                        // For example, [ad A, B, C] with index 2 becomes [B, C, ad A]. With index
                        // 5 the ad also ends up last. [ad A, A] stays as it is.
                        if (shouldChange) {
                            toMutableList().apply {
                                // The ad is removed first, so the target index is bounded by the remaining size.
                                val ad = removeAt(application)
                                add(min(key.index, size), ad)
                            }
                        } else {
                            this
                        }
                    }
                }
            }
        }
    }
