package io.branch.search.internal.ui

/**
 * The kind of entity a result resolves to (see resolveResultType) and is opened as; [ActionsLauncher]
 * reports it when none of the entity's rules could be started.
 */
internal sealed class ActionsCallbacks(val entityType: String) {
    object AppCallback : ActionsCallbacks("app")
    object ShortcutCallback : ActionsCallbacks("shortcut")
    object SearchMoreCallback : ActionsCallbacks("search_more")
    object RichContentCallback : ActionsCallbacks("rich_content")
    object HeroAdCallback : ActionsCallbacks("hero_ad")
    object RelatedAppCallback : ActionsCallbacks("related_app")
    object DefaultActionsCallback : ActionsCallbacks("default")

    /** An app store result, with the figures it was shown with. */
    class AppStoreCallback(
        val averageRating: Float,
        val ratingsCount: Long,
        val downloadsCount: String,
        val appSizeInMB: String
    ) : ActionsCallbacks("app_store")
}
