package io.branch.search.internal.ui

import android.text.TextUtils
import io.branch.search.internal.AppLink
import io.branch.search.internal.BranchApp
import io.branch.search.internal.LinkType
import io.branch.search.internal.ShortcutLink
import io.branch.search.internal.multiprocess.BaseRoute
import io.branch.search.internal.util.AppContextHelper
import io.branch.search.ui.Image
import io.branch.search.ui.Image.Companion as ImageScope

/**
 * @return image for an app
 */
internal fun ImageScope.appImage(context: AppContextHelper, app: BranchApp): Image? = when {
    // The installed check wins: an installed app without a launcher component gets no image at
    // all, even if it has an imageUrl.
    context.isPackageInstalled(app.packageName) -> {
        // If the package is installed locally, we can query the app for an image.
        context.getLaunchComponent(app.packageName, app.userHandle)?.let {
            Image.AppIcon.PARCELER.createDefaultAppIcon(it, app.userHandle)
        }
    }
    // If the image can't be loaded locally, we'll load it through the image provider.
    else -> app.imageUrl?.let {
        // A missing imageUrl for an uninstalled app yields no image.
        Image.Url(
            url = buildImageUrl(context, it, app.resultType),
            resultType = app.resultType,
            fallback = null
        )
    }
}

/**
 * @return image for a link
 */
internal fun ImageScope.linkImage(context: AppContextHelper, app: BranchApp, link: AppLink): Image? {
    // If there's a shortcut to handle this, take it, and don't think about it anymore.
    if (link is ShortcutLink) {
        link.shortcutInfo?.let {
            // A shortcut with shortcutInfo always takes precedence over the link's own imageUrl. A
            // ShortcutLink with null shortcutInfo falls through to the checks below.
            return Image.Shortcut.PARCELER.createDefaultShortcut(link.destinationPackageName, link.userHandle, it.id)
        }
    }
    // When the link has no imageUrl, the image comes from link.parent, not from the app argument.
    return when {
        // If we have a specific url for this link, use it.
        !TextUtils.isEmpty(link.imageUrl) -> Image.Url(
            url = buildImageUrl(context, link.imageUrl, link.resultType),
            resultType = link.resultType,
            fallback = when {
                // Fall back to a shortcut drawable of the app when the link resolves to a shortcut action.
                resolveResultType(app, link) is ActionsCallbacks.ShortcutCallback -> Image.Shortcut.PARCELER.createDefaultShortcut(
                    app.packageName,
                    app.user,
                    // We use a fake ID to make sure we use the default shortcut drawable when needed.
                    "fakeShortcutIdWillCauseUseOfDefaultDrawable"
                )
                else -> null
            }
        )
        // For the rest of the cases, just use the parent app image.
        else -> appImage(context, link.parent)
    }
}

/**
 * @return image for an url somewhere
 */
internal fun ImageScope.urlImage(
    context: AppContextHelper,
    imageUrl: String,
    resultType: LinkType,
    image: Image? = null,
    extraParams: Map<String, String> = emptyMap()
) =
    if (!TextUtils.isEmpty(imageUrl))
        /**
         * An empty imageUrl returns null, so the given fallback image is dropped too rather than
         * returned on its own.
         */
        Image.Url(
            url = buildImageUrl(context, imageUrl, resultType, extraParams),
            resultType = resultType,
            fallback = image
        )
    else
        null

/**
 * Build an image provider url from the image url, its result type and some extra params.
 */
internal fun buildImageUrl(
    context: AppContextHelper,
    imageUrl: String,
    resultType: LinkType,
    extraParams: Map<String, String> = emptyMap()) =
    context.createImageLoaderContentUri(
        BaseRoute.IconRoute.path,
        "url" to imageUrl,
        "type" to resultType.toString(),
        *extraParams.map { it.toPair() }.toTypedArray()
    ).toString()
