/*
 * Resolves the title, image and action callback for an app or one of its links from configured
 * descriptors. Some title and image descriptor kinds need a link and throw when only an app is
 * given. The callback choice reads the link's type before the app's, then falls back to the link's
 * concrete class.
 */
package io.branch.search.internal.ui

import io.branch.search.internal.AppLink
import io.branch.search.internal.BranchApp
import io.branch.search.internal.ExecuteContinuation
import io.branch.search.internal.SearchEntityLink
import io.branch.search.internal.ShortcutLink
import io.branch.search.internal.ui.ImageResolver.DefaultResolver
import io.branch.search.internal.ui.ImageResolver.EmptyResolver
import io.branch.search.internal.ui.TextSource.Constant
import io.branch.search.internal.ui.TextSource.Dictionary
import io.branch.search.internal.ui.TextSource.Ignored
import io.branch.search.internal.ui.TextSource.Missing
import io.branch.search.internal.ui.TextSource.Template
import io.branch.search.internal.ui.TextSource.Unset
import io.branch.search.internal.util.AppContextHelper
import io.branch.search.ui.Image
import java.util.Locale
import strings.StringProvider

/**
 * Template resolves its inner source recursively and formats the result in. Dictionary falls back
 * to the key itself when no string is found. Unset gives an empty string when there is no app
 * name.
 */
internal fun TextSource.resolveTitle(app: BranchApp?, link: AppLink?, dictionary: StringProvider): String? =
    when (this) {
        is Constant -> value
        is Template -> String.format(template, field.resolveTitle(app, link, dictionary))
        Unset -> app?.name ?: ""
        Ignored -> link?.name ?: throw RuntimeException("Used $this to resolve for an app!")
        Missing -> link?.description ?: throw RuntimeException("Used $this to resolve for an app!")
        is Dictionary -> dictionary.getString(key) ?: key
    }

internal fun ImageResolver.resolveImage(contextDelegate: AppContextHelper, app: BranchApp, link: AppLink?): Image? {
    return when(this) {
        DefaultResolver -> Image.appImage(contextDelegate, app)
        // Throws both when no link is given and when the link yields no image.
        EmptyResolver -> {
            ((link?.let { Image.linkImage(contextDelegate, app, link) })) ?: run {
                throw RuntimeException("Used $this to resolve for an app!")
            }
        }
    }
}

/**
 * The link's type overrides the app's and is compared in lower case, so a null link type with app
 * type "App" gives AppCallback. An ExecuteContinuation is then judged by its remote result type:
 * "App Option" maps to ShortcutCallback and an empty one to DefaultActionsCallback.
 */
internal fun resolveResultType(app: BranchApp, link: AppLink?): ActionsCallbacks =
    when ((link?.type ?: app.type)?.lowercase(Locale.getDefault())) {
        "content" -> ActionsCallbacks.RichContentCallback
        "app" -> ActionsCallbacks.AppCallback
        "shortcut" -> ActionsCallbacks.ShortcutCallback
        else -> {
            if (link == null) {
                ActionsCallbacks.AppCallback
            } else if (link is ExecuteContinuation) {
                when (link.remoteResultType?.lowercase(Locale.getDefault())) {
                    "app:option", "app option", "app_option" -> ActionsCallbacks.ShortcutCallback
                    "app" -> ActionsCallbacks.AppCallback
                    "", null -> ActionsCallbacks.DefaultActionsCallback
                    else -> ActionsCallbacks.RichContentCallback
                }
            } else {
                when (link) {
                    is ShortcutLink -> ActionsCallbacks.ShortcutCallback
                    is SearchEntityLink -> ActionsCallbacks.AppStoreCallback(link.weight, link.timestamp, link.downloadsCount.orEmpty(), link.appSize.orEmpty())
                    else -> ActionsCallbacks.DefaultActionsCallback
                }
            }
        }
    }
