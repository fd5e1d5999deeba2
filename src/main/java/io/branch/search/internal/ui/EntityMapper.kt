/*
 * Converts search-result models into UI containers and entities. A container is mapped item by
 * item, and each item is dispatched by its concrete type to the matching entity factory. Along the
 * way each item's image descriptor becomes an Image, its action record becomes an
 * EntityActionsCreator, and its install status becomes an InstallState. User handles are looked up
 * by id in the context helper's cache. Image result-type strings are parsed into LinkType values,
 * falling back to the local search type.
 */
package io.branch.search.internal.ui

import android.content.ComponentName
import android.net.Uri
import android.text.Html
import android.text.Spanned
import io.branch.search.internal.LinkType
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.parseLinkingRules
import io.branch.search.internal.ui.EntityActions.AutoSuggestionActions
import io.branch.search.internal.ui.EntityActions.EntityActionsCreator
import io.branch.search.internal.util.AppContextHelper
import io.branch.search.ui.AppEntityFactory
import io.branch.search.ui.BranchContainer
import io.branch.search.ui.BranchEntity
import io.branch.search.ui.ContactAction
import io.branch.search.ui.Image
import app.launcher.InstallState
import org.json.JSONArray
import search.result.App
import search.result.AppIcon
import search.result.AppStore
import search.result.AutoSuggestion
import search.result.Contact
import search.result.ContactConstants
import search.result.EmptyContact
import search.result.HeroAd
import search.result.InstallStatus
import search.result.InstallStatusValue
import search.result.LargeImage
import search.result.PseudoContactAction
import search.result.PseudoContainer
import search.result.ContactBase as PseudoEntity
import search.result.PseudoEntityActions
import search.result.RelatedApp
import search.result.SearchMore
import search.result.Shortcut
import search.result.ShortcutIcon
import search.result.Url

/**
 * Every content item must be a ContactBase (imported here as PseudoEntity), or the cast throws; an
 * absent primary image leaves the header image null.
 */
internal fun PseudoContainer.toBranchContainer(contextDelegate: AppContextHelper): BranchContainer =
    SearchResultsGroup(
        header = header,
        headerImage = primaryImage?.toImage(contextDelegate),
        entities = content.map { (it as PseudoEntity).toBranchEntity(contextDelegate) },
        groupName = containerType
    )

/**
 * Each supported subtype goes to its own factory, and any other subtype throws
 * IllegalArgumentException. A Contact's additional actions are cast one by one to
 * PseudoContactAction, so any other element throws. An AutoSuggestion uses its query both for its
 * actions and as the shown suggestion.
 */
internal fun PseudoEntity.toBranchEntity(contextDelegate: AppContextHelper): BranchEntity {
    return when(this) {
        is App -> {
            // The cache must know the action's user handle id; a null lookup throws here, before
            // anything is built.
            val userHandle = contextDelegate.cache.findUserHandle(actions.userHandle)!!
            // Null when there is no ad state or when its status is neither installed nor not
            // installed.
            val state = adState?.toInstallState()
            // An explicit activity class name wins. Otherwise the launch component is looked up,
            // so a null state still triggers a lookup and only NotInstalled skips it. Example: no
            // class name with status NOT_INSTALLED gives a null component.
            val component: ComponentName? = activityClassName?.let { className ->
                ComponentName(actions.packageName, className)
            } ?: run {
                if (state != InstallState.NotInstalled) {
                    contextDelegate.getLaunchComponent(actions.packageName, userHandle)
                } else {
                    // no launcher activity to look up for an app that is not installed
                    null
                }
            }
            AppEntityFactory.createApp(
                entityActions = actions.toEntityActions(contextDelegate),
                title = title,
                primaryImage = primaryImage.toImage(contextDelegate),
                packageName = actions.packageName,
                name = component,
                userHandle = userHandle,
                installState = state
            )
        }
        is AppStore -> BranchEntity.AppStore.create(
            entityActions = actions.toEntityActions(contextDelegate),
            title = name,
            description = description,
            icon = primaryImage.toImage(contextDelegate),
            assetLinks = screenshots.map { it.toImage(contextDelegate) },
            averageRating = averageRating,
            ratingsCount = ratingsCount,
            downloadsCount = downloadsCount,
            App_size_in_mb = appSizeInMB,
            packageName = actions.packageName,
            adState = adState?.toInstallState()
        )
        is Shortcut -> BranchEntity.Shortcut.create(
            entityActions = actions.toEntityActions(contextDelegate),
            title = title,
            description = description,
            icon = primaryImage.toImage(contextDelegate),
            appIcon = secondaryImage?.toImage(contextDelegate),
            adState = adState?.toInstallState()
        )
        is Contact -> BranchEntity.Contact.create(
            entityActions = actions.toEntityActions(contextDelegate),
            name = name,
            image = image.toImage(contextDelegate),
            actions = (additionalActions as List<*>).map { it as PseudoContactAction }.map { secondaryAction ->
                ContactAction.create(
                    actions = secondaryAction.actions.toEntityActions(contextDelegate),
                    image = secondaryAction.image.toImage(contextDelegate),
                    actionName = secondaryAction.actionName
                )
            })
        is SearchMore -> BranchEntity.SearchMore.create(
            entityActions = actions.toEntityActions(contextDelegate),
            appIcon = image.toImage(contextDelegate),
            name = name
        )
        is HeroAd -> BranchEntity.HeroAd.create(
            entityActions = actions.toEntityActions(contextDelegate),
            title = title,
            description = description,
            icon = icon.toImage(contextDelegate),
            callToAction = callToAction,
            adState = adState?.toInstallState()
        )
        is RelatedApp -> BranchEntity.RelatedApp.create(
            entityActions = actions.toEntityActions(contextDelegate),
            title = title,
            description = description,
            icon = icon.toImage(contextDelegate),
            adState = adState?.toInstallState()
        )
        is AutoSuggestion -> BranchEntity.AutoSuggestion.create(
            entityActions = actions.toAutoSuggestActions(query),
            suggestion = query,
            image = ResourceIconFactory(contextDelegate).resourceImage(R.drawable.ic_suggest)
        )
        else -> throw IllegalArgumentException("Not a result entity: $this")
    }
}

/**
 * An unknown descriptor kind throws IllegalArgumentException. A LargeImage whose url yields no
 * image throws IllegalStateException instead of falling back.
 */
private fun ContactConstants.toImage(contextDelegate: AppContextHelper): Image =
    when(this) {
        is AppIcon -> {
            // The user handle must be cached. Without an explicit activity the launch component is
            // looked up, and if none is found the icon becomes a stub image.
            val userHandle = contextDelegate.cache.findUserHandle(usedId)!!
            val component = activityClassName?.let { ComponentName(packageName, it) }
                ?: contextDelegate.getLaunchComponent(packageName, userHandle)
            component?.let {
                Image.AppIcon.PARCELER.createDefaultAppIcon(it, userHandle)
            } ?: Image.Stub.PARCELER.createStub()
        }
        is ShortcutIcon -> {
            // Shortcut icons also need a cached user handle; package, handle and shortcut id are
            // passed through unchanged.
            val userHandle = contextDelegate.cache.findUserHandle(usedId)!!
            Image.Shortcut.PARCELER.createDefaultShortcut(
                packageName,
                userHandle,
                id)
        }
        is Url -> {
            // The "http" prefix also matches https urls. If the url image comes back null, the
            // error is logged and a stub is used instead.
            if (url.startsWith("http")) {
                Image.urlImage(contextDelegate, url, resultType.parseResultType(), extraParams = extraParams.toStringMap())
                    ?: run {
                        BranchLogger.logError(LogCategory.InternalDebug, "Failed to create image with PseudoImage: $this")
                        Image.Stub.PARCELER.createStub()
                    }
            } else {
                val builder = Uri.parse(url).buildUpon()
                extraParams.toStringMap().forEach { (key, value) -> builder.appendQueryParameter(key, value) }
                builder.toString().toImage(contextDelegate, resultType.parseResultType(), fallback?.toImage(contextDelegate))
            }
        }
        is LargeImage -> Image.urlImage(contextDelegate, url.url, url.resultType.parseResultType(),
            extraParams = url.extraParams.toStringMap())
            ?.let {
                // The descriptor's aspect ratio is kept together with the loaded url image.
                Image.LargeImage.create(aspectRatio, it)
            } ?: throw IllegalStateException()
        is EmptyContact -> ResourceIconFactory(contextDelegate).resourceImage(android.R.drawable.ic_menu_search)
        else -> throw IllegalArgumentException("Not an image: $this")
    }

/**
 * The extra image parameters as the image uri takes them: keys and values as text.
 */
private fun Map<*, *>.toStringMap(): Map<String, String> = entries.associate { (key, value) -> "$key" to "$value" }

/**
 * A plain url image is always created first and then wrapped by prefix; urls with neither prefix
 * return it unchanged.
 */
private fun String.toImage(contextDelegate: AppContextHelper, resultType: LinkType, fallback: Image?): Image {
    val url = this
    val image = Image.Url.PARCELER.createUrl(url, resultType, fallback)
    // letter tiles and android resources are wrapped in their own image types
    return when {
        url.startsWith("bncLetterTileDrawable") -> Image.LetterTile.create(image)
        url.startsWith("android.resource") -> Image.AndroidResource.PARCELER
            .createAndroidResource(contextDelegate.context, image)
        else -> image
    }
}

/**
 * Matching uses the exact enum name, so case matters. "REMOTE_SEARCH" gives
 * LinkType.REMOTE_SEARCH, while "remote_search" is logged as unknown and falls back to
 * LOCAL_SEARCH_LINK.
 */
private fun String.parseResultType(): LinkType =
    if (this == "local_search") {
        LinkType.LOCAL_SEARCH_LINK
    } else {
        runCatching { LinkType.valueOf(this) }.getOrNull() ?: run {
            BranchLogger.logError(LogCategory.InternalDebug, "Unknown alternative resultType: $this")
            LinkType.LOCAL_SEARCH_LINK
        }
    }

/**
 * Only the query and the request, result and session ids come from the input; the other arguments
 * are fixed values.
 */
private fun PseudoEntityActions.toAutoSuggestActions(query: String): AutoSuggestionActions =
    AutoSuggestionActions(query, "autosuggest", requestId, resultId, sessionId, null, "auto_suggestions")

/**
 * The target package defaults to the source package. The linking rules are parsed from their JSON
 * array text and must not parse to null. The user handle id is kept both raw and resolved through
 * the cache, which must know it.
 */
private fun PseudoEntityActions.toEntityActions(contextDelegate: AppContextHelper): EntityActionsCreator =
    EntityActionsCreator(
        actionId = id,
        impressionUrls = impressionUrls?.map { it.url },
        normalizedLinkingRules = JSONArray(linkingRules).parseLinkingRules() ?: throw IllegalStateException(),
        clickTrackingUrls = clickTrackingUrls,
        packageName = packageName,
        targetPackageName = targetPackageName ?: packageName,
        userHandle = contextDelegate.cache.findUserHandle(userHandle)!!,
        userHandleId = userHandle,
        sessionId = sessionId,
        requestId = requestId,
        resultId = resultId,
        entityId = entityId,
        apiName = apiName,
        containerType = containerType,
        origin = contentType,
        sourceId = bundleSourceId,
        adState = adState
    )

/**
 * Any status other than the two known values gives null, which the App mapping treats as not known
 * to be uninstalled.
 */
private fun InstallStatus.toInstallState(): InstallState? =
    when (this) {
        InstallStatusValue.INSTALLED -> InstallState.Installed
        InstallStatusValue.NOT_INSTALLED -> InstallState.NotInstalled
        else -> null
    }

/**
 * Compact mode separates block elements with single line breaks.
 */
fun String.toSpanned(): Spanned =
    Html.fromHtml(this, Html.FROM_HTML_MODE_COMPACT)
