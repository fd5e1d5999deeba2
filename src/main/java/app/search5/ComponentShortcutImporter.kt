/*
 * Builds one app-component shortcut entity per launcher activity for a single user profile, then
 * merges them all into the database in one transaction. run() walks the component list and
 * resolves each package's launcher intent to decide whether the activity is that package's default
 * launch target. For each activity it builds a disco URI, a launch intent URI and an icon URI,
 * then collects the entity, its aliases and a package-to-label map. A failure in one component is
 * logged and skipped, and the loop goes on. After the loop the transform callback may edit the
 * three collections before they are handed to ShortcutMerger2 inside runInTx, and contact links
 * for "app_component" are refreshed last.
 */
package app.search5

import android.content.ComponentName
import android.content.Intent
import android.content.pm.LauncherActivityInfo
import android.net.Uri
import android.os.Process
import android.os.UserHandle
import io.branch.search.sesame_lite.internal.SearchAlias
import io.branch.search.sesame_lite.internal.ShortcutEntity

/**
 * This class scans components for shortcuts, and stores them at runtime.
 */
internal class ComponentShortcutImporter(
    private val shortcutContext: SsmlImporter,
    private val userHandle: UserHandle,

    /**
     * The components to process.
     * Each component is a pair of the component and the package label.
     */
    private val components: List<Pair<LauncherActivityInfo, String>>,
    /**
     * Transform the resulting shortcuts and aliases before they are inserted into the db.
     */
    private val transform: (
        links: MutableMap<String, String>,
        shortcuts: ArrayList<ShortcutEntity>,
            aliases: ArrayList<SearchAlias>
    ) -> Unit
) {
    @Suppress("BlockingMethodInNonBlockingContext")
    suspend fun run() {
        // Any Throwable from setup, transform, the transaction or the refresh is logged and
        // swallowed here, so run() itself does not throw.
        try {
            val startTime = System.nanoTime()

            logDebug { "Processing ${components.size} components for $userHandle" }

            val shortcuts = ArrayList<ShortcutEntity>()
            val aliases = ArrayList<SearchAlias>()

            // The profile serial number, not a user id, goes into the entity's userId field and
            // into both URIs, e.g. the "0" in the sample paths below; toString(10) renders it in
            // decimal.
            val userId = shortcutContext.userManager.getSerialNumberForUser(userHandle)
            val userIdString = userId.toString(10)
            // Maps package name to the first label seen for it; later activities of the same
            // package do not overwrite it.
            val links = mutableMapOf<String, String>()

            // A single template is reused for every component; setPackage overwrites it each
            // iteration, so each query sees only the current package.
            val mainIntentTemplate = Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
            // Compared with each launch component below to decide lastSeenAt.
            val dfc = com.bumptech.glide.c_2.defaultHomeComponent(shortcutContext.context)
            components.forEach {
                try {
                    // Find the component that the launcher intent of this package resolves to.
                    val launcherActivityInfo = it.first
                    val packageName = launcherActivityInfo.applicationInfo.packageName
                    val launchComponent = launcherActivityInfo.componentName
                    val launchComponentShort = launchComponent.flattenToShortString()
                    mainIntentTemplate.setPackage(packageName)

                    // Returns the package's MAIN/LAUNCHER activities; for the current profile an
                    // empty result leads to a null resolvedActivity and the component is skipped.
                    val resolvedActivities = shortcutContext.packageManager.queryIntentActivities(mainIntentTemplate, 0)
                    // Activities of other profiles can't be resolved here, so the launcher component is taken as is.
                    val resolvedComponent = if (resolvedActivities.isEmpty() && userHandle != Process.myUserHandle()) {
                        launchComponentShort
                    } else {
                        val resolvedActivity =
                            if (packageName == "com.google.android.googlequicksearchbox") {
                                resolvedActivities.firstOrNull {
                                    it.activityInfo.name == "com.google.android.googlequicksearchbox.SearchActivity"
                                } ?: resolvedActivities.firstOrNull()
                            } else {
                                resolvedActivities.firstOrNull()
                            }
                        // Null when nothing resolved or the package or class name is null or
                        // empty.
                        val resolvedComponentName = resolvedActivity?.activityInfo?.let { info ->
                            val pkg = info.packageName
                            val activity = info.name
                            if (pkg.isNullOrEmpty() || activity.isNullOrEmpty()) null else ComponentName(pkg, activity).flattenToShortString()
                        }

                        when (resolvedComponentName) {
                            null -> {
                                logDebug { "ERROR: Unable to get activity for ${mainIntentTemplate.toUri(Intent.URI_INTENT_SCHEME)}" }
                                logDebug { "       LauncherAct: $launchComponentShort" }
                                logDebug { "       Resolve.pkg: ${resolvedActivity?.activityInfo?.packageName}" }
                                logDebug { "       Resolve.act: ${resolvedActivity?.activityInfo?.name}" }
                                // Skips this component entirely: no entity, alias or link is
                                // added.
                                return@forEach
                            }
                            else -> {
                                resolvedComponentName
                            }
                        }
                    }

                    // True only when the package's launcher intent resolves to this very activity;
                    // a package with two launcher activities gets one default and one non-default
                    // entity, and the other-profile fallback always counts as default.
                    val isDefault = resolvedComponent == launchComponentShort
                    if (!isDefault) {
                        logDebug { "Found non-default app component: $launchComponentShort" }
                    }
                    // Only our own default component and the default launcher component are marked as seen now.
                    var lastSeenAt = if (launchComponent.packageName == shortcutContext.context.packageName && isDefault || dfc == launchComponent) {
                        System.currentTimeMillis()
                    } else {
                        -1L
                    }

                    // disco://com.google.android.youtube/0/app_component/com.google.android.youtube-com.google.android.youtube.HomeActivity
                    val discoUri = Uri.Builder().scheme("disco")
                        .authority(packageName) // e.g. com.google.android.youtube
                        .appendPath(userIdString) // 0
                        .appendEncodedPath("app_component") // app_component
                        .appendPath("${launchComponent.packageName}-${launchComponent.className}") // com.google.android.youtube-com.google.android.youtube.HomeActivity
                        .build()
                        .toString()

                    // Launches this exact component in a new or reset task; only its intent-scheme
                    // URI string is stored.
                    val intent = Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER)
                        .setComponent(launchComponent)
                        .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED.or(Intent.FLAG_ACTIVITY_NEW_TASK))
                    val intentUri = intent.toUri(Intent.URI_INTENT_SCHEME)
                        .toString()

                    // appIcon://com.google.android.youtube/.HomeActivity#0
                    val iconUri = Uri.Builder().scheme("appIcon")
                        .authority(launchComponentShort) // com.google.android.youtube/.HomeActivity
                        .fragment(userIdString)
                        .build()
                        .toString()

                    // idHash is derived from discoUri, and the label comes from the pair's second
                    // element.
                    val shortcut = ShortcutEntity(
                        0L,
                        discoUri,
                        discoUri.asciiHash(),
                        packageName,
                        "app_component",
                        userId,
                        packageName,
                        launchComponentShort,
                        isDefault,
                        it.second,
                        iconUri,
                        intentUri,
                        lastSeenAt
                    )

                    // Aliases are tied to the entity through its idHash and titled with the app
                    // label.
                    val scAliases = SearchAlias.createAliases(shortcut.idHash, SearchAlias.defaultAliasType(), title = shortcut.appLabel)

                    shortcuts.add(shortcut)
                    aliases.addAll(scAliases)
                    // First label wins for a package.
                    if (links[packageName] == null) {
                        links[packageName] = it.second
                    }
                } catch (e: Throwable) {
                    // Per-component catch: errors here leave the other components' results intact.
                    logError(e)
                }
            }

            // Runs before the database is touched and may mutate all three collections in place;
            // ShortcutMerger2 receives them as mutated.
            transform(links, shortcuts, aliases)

            // The database is first obtained here, after all components are processed.
            val db = shortcutContext.dbLazy.value

            logDebug { "Created ${shortcuts.size} new app shortcuts; db.count=${db.shortcutBox.count()}" }
            // All merging for this run happens in one transaction.
            db.store.runInTx(
                ShortcutMerger2(
                    shortcutContext = shortcutContext,
                    shortcuts = shortcuts,
                    links = links,
                    aliases = aliases,
                    userId = userId
                )
            )

            val endTime = System.nanoTime()

            logDebug {
                "Finished merging ${shortcuts.size} component and ShortcutInfo shortcuts: db.count=${db.shortcutBox.count()} (elapsed=${formatDuration(endTime - startTime)})"
            }
            // Runs only after the transaction returns without throwing.
            shortcutContext.refreshContactLinks("app_component")
        } catch (e: Throwable) {
            logError(e)
        }
    }
}

/**
 * Inline, so the message lambda is built only when the level ordinal is at least 3.
 */
private inline fun logDebug(message: () -> String) {
    val config = SearchConfigHolder.config
    if (config.level.ordinal >= 3) {
        config.writer.debug("SSML-Importer", message())
    }
}

/**
 * Errors need only ordinal 1 or above, a lower threshold than debug output's 3.
 */
private fun logError(e: Throwable) {
    val config = SearchConfigHolder.config
    if (config.level.ordinal >= 1) {
        config.writer.error("SSML-Importer", e)
    }
}
