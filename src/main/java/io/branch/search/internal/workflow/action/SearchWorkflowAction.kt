/*
 * Answers the three search calls (full search, search more and zero state) by asking the session
 * from SsmlWorkflowAction for Shortcut arrays and turning each shortcut into a string-keyed map.
 * doSearch and doSearchMore go through runLogged, which checks availability, times the call and
 * converts results with toResultList. doZeroState builds its own map layout with rank, bucket and
 * container fields. Both conversions share getShortcutType and buildImageBundle, which pick the
 * shortcut type string and the image descriptors for the primary image, the secondary image and
 * each additional action. The settings flag and the resolved settings launcher are read once at
 * construction and reused by every image bundle.
 */
package io.branch.search.internal.workflow.action

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.MATCH_DEFAULT_ONLY
import android.net.Uri
import api.result.AnalyticsRecord
import api.result.SearchService
import app.legacy.ApiCallAnalyticsImpl as ApiCallAnalytics
import io.branch.search.internal.AnalyticsManager
import io.branch.search.internal.BranchConfig
import io.branch.search.internal.cache.UserCache
import io.branch.search.internal.image.LetterTileRequestHandler
import io.branch.search.internal.interfaces.LocalCallTracker
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.workflow.action.SsmlWorkflowAction.getLinking
import io.branch.search.internal.workflow.action.SsmlWorkflowAction.isAvailable
import io.branch.search.internal.workflow.action.SsmlWorkflowAction.toEntityType
import io.branch.search.internal.workflow.action.SsmlWorkflowAction.toIdArray
import io.branch.search.internal.workflow.action.SsmlWorkflowAction.toSerial
import app.search3.ShortcutAction
import app.search3.SearchRequests
import app.search3.Shortcut
import app.search3.PinnedShortcutAction
import app.search3.ShortcutTypes

/**
 * Runs local search, search more and zero state requests and converts the found shortcuts into
 * result maps.
 */
internal class SearchWorkflowAction(
    private val context: Context,
    private val configuration: BranchConfig,
    private val branchAnalytics: AnalyticsManager
) : SearchService {

    /**
     * Captured once at construction; buildImageBundle reads this copy, not configuration, on every
     * call.
     */
    private val settingsEnabled = configuration.isSettingsEnabled
    /**
     * Must stay declared after settingsEnabled because property initializers run top to bottom. It
     * is resolved once, and is null when settings are disabled or when no launcher activity is
     * found.
     */
    private val settingsLauncher = if (settingsEnabled) findSettingsLauncher() else null

    private fun findSettingsLauncher(): ComponentName? {
        // lookup this information on demand, but we shouldn't do that if the settings package is
        // not enabled.
        val pm = context.packageManager
        // A MAIN/LAUNCHER intent limited to the settings package asks the package manager for that
        // package's launcher entry point.
        val intent =
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.android.settings")
        // resolveActivity gives null when nothing matches, and the safe calls turn that into a
        // null result. Otherwise the resolved activity's package and class name form the
        // ComponentName.
        return pm.resolveActivity(intent, MATCH_DEFAULT_ONLY)?.activityInfo?.let {
            ComponentName(it.packageName, it.name)
        }
    }

    /**
     * -1 means no specific user. Example: userId 7 gives [7] whatever the types; userId -1 with
     * the all-users type present gives every non-quiet user serial; userId -1 without it, or with
     * null types, gives null.
     */
    private fun resolveUserIds(userId: Long, ssmlTypes: Array<String>?): LongArray? {
        return if (userId != -1L) {
            longArrayOf(userId)
        } else {
            // only search all user ids when specifically asked to.
            if (ssmlTypes != null && ShortcutTypes.allUsersType in ssmlTypes) {
                getAllUserIds()
            } else {
                null
            }
        }
    }

    /**
     * Returns the user ids from the user cache, skipping the profiles in quiet mode.
     */
    private fun getAllUserIds(): LongArray {
        // Users whose cache entry is missing are dropped by mapNotNull before the quiet-mode
        // filter. The array holds each remaining entry's userSerial, in the order getUsers returns
        // them.
        val cache = UserCache.initAndGet(context)
        return cache.getUsers()
            .mapNotNull { cache.findEntry(it) }
            .filterNot { it.isQuietModeEnabled }
            .map { it.userSerial }
            .toLongArray()
    }

    /**
     * Returns "settings" for in-app navigation links, "dynamic" or "static" for shortcuts and
     * null otherwise.
     */
    private fun ShortcutAction.getShortcutType(): String? {
        val params = openParams
        // isDynamic stays null for any other params type, which is how the when below tells
        // non-shortcuts apart.
        val isDynamic = if (params is PinnedShortcutAction) params.isDynamic else null
        return when {
            // This check runs before the PinnedShortcutAction check, so a "link/navigation" action
            // reports "settings" even when its params are a PinnedShortcutAction.
            type == "link/navigation" -> "settings"
            // Example: a non-navigation action with PinnedShortcutAction params and isDynamic
            // false gives "static". Every other case falls through to null.
            isDynamic != null -> if (isDynamic) "dynamic" else "static"
            else -> null
        }
    }

    /**
     * Builds the primary or secondary image bundle of an action, if there is one.
     */
    private fun ShortcutAction.buildImageBundle(
        item: Shortcut,
        secondary: Boolean,
        local: Boolean
    ): Map<String, Any?>? {
        val params = openParams
        // local is true only for the main zero-state images. Search results and every nested
        // action pass false, so they are tagged "LOCAL_SEARCH_LINK".
        val resourceType =
            if (local) "LOCAL_ZERO_STATE" else "LOCAL_SEARCH_LINK"
        val targetActivity = component

        // Branch order matters. PinnedShortcutAction params win over the settings rule, and the settings
        // rule wins over the type-based rules below.
        return when {
            // for shortcuts, the primary image is the shortcut icon and the secondary one the
            // app icon.
            params is PinnedShortcutAction -> {
                if (secondary) {
                    buildMap<String, Any?> {
                        put("appIcon", buildMap<String, Any?> {
                            // When the action has no component, the app icon falls back to the
                            // shortcut's own package and activityClassName is null.
                            put("packageName", targetActivity?.packageName ?: params.packageName)
                            put("userId", userSerial)
                            put("activityClassName", targetActivity?.className)
                        })
                    }
                } else {
                    buildMap<String, Any?> {
                        put("shortcutIcon", buildMap<String, Any?> {
                            put("packageName", params.packageName)
                            put("userId", userSerial)
                            put("id", params.shortcutId)
                        })
                    }
                }
            }
            // settings items take priority over any other image.
            iconUri != null && settingsEnabled && item.isSettingsPackage() -> {
                // This branch requires a non-null iconUri but does not use it. It takes the item's
                // package and the launcher resolved at construction; if no launcher was found,
                // activityClassName is null.
                buildMap<String, Any?> {
                    put("appIcon", buildMap<String, Any?> {
                        put("packageName", item.packageName)
                        put("userId", userSerial)
                        put("activityClassName", settingsLauncher?.className)
                    })
                }
            }
            else -> {
                // This is the action's package, not the item's. It is the fallback when the action
                // has no component.
                val pkg = packageName
                when {
                    // linking apps use the app icon.
                    iconUri != null && type in listOf(
                        "app_component",
                        ShortcutTypes.appLink,
                        ShortcutTypes.appAction,
                        ShortcutTypes.appPage,
                        ShortcutTypes.appScreen
                    ) -> {
                        buildMap<String, Any?> {
                            put("appIcon", buildMap<String, Any?> {
                                put("packageName", targetActivity?.packageName ?: pkg)
                                put("userId", userSerial)
                                put("activityClassName", targetActivity?.className)
                            })
                        }
                    }
                    // The list above is checked first, so a type found both there and in linkTypes
                    // always gets the app icon, whatever the uri scheme.
                    iconUri != null && type in SearchRequests.linkTypes -> {
                        // if the image is an app icon we can request it locally,
                        // if its remote then we use the remote url
                        if (iconUri.scheme == "appIcon") {
                            buildMap<String, Any?> {
                                put("appIcon", buildMap<String, Any?> {
                                    put("packageName", targetActivity?.packageName ?: pkg)
                                    put("userId", userSerial)
                                    put("activityClassName", targetActivity?.className)
                                })
                            }
                        } else {
                            buildMap<String, Any?> {
                                put("url", buildMap<String, Any?> {
                                    put("url", iconUri.toString())
                                    put("resultType", resourceType)
                                })
                            }
                        }
                    }
                    // else we rely on the icon provided.
                    iconUri != null -> {
                        // Any other non-null icon uri is passed through as a url, whatever the
                        // action type. Past this branch iconUri is always null.
                        buildMap<String, Any?> {
                            put("url", buildMap<String, Any?> {
                                put("url", iconUri.toString())
                                put("resultType", resourceType)
                            })
                        }
                    }
                    // for contacts we generate the letter tile URL ourselves.
                    !secondary && (item.type == ShortcutTypes.contactType || item.type in ShortcutTypes.contactTypes) -> {
                        val contactPhoneNumber = Uri.parse(item.id).lastPathSegment
                        buildMap<String, Any?> {
                            put("url", buildMap<String, Any?> {
                                put(
                                    "url",
                                    LetterTileRequestHandler.buildUri(item.primaryLabelPlain, contactPhoneNumber)
                                        .toString()
                                )
                                put("resultType", resourceType)
                            })
                        }
                    }
                    else -> null
                }
            }
        }
    }

    /**
     * Exact string match on the same package that findSettingsLauncher resolves.
     */
    private fun Shortcut.isSettingsPackage() = packageName == "com.android.settings"

    private suspend fun runLogged(method: suspend () -> Array<Shortcut>):
            List<Map<String, Any?>> {
        // Returns before the timer starts, so an unavailable service logs no timing.
        if (!isAvailable()) {
            return emptyList()
        }

        val timer = BranchLogger.startTimer(LogCategory.InternalDebug)
        // Nothing here catches a throw from the lambda, for example from the !! on the search
        // session. It reaches the caller and the lap is not logged.
        val results = method()

        // convert from the objects to the Map's.
        val resp = results.toResultList()
        // The lap covers both the search and the map conversion.
        timer.lapAndRestart("Finished sesame-lite-search")
        return resp
    }

    override suspend fun doSearchMore(
        inputSearchTerm: String,
        ssmlTypes: List<String>,
        forEarlyResult: Boolean,
        userId: Long
    ): List<Map<String, Any?>> {
        return runLogged {
            if (!isAvailable()) {
                return@runLogged arrayOf()
            }
            // !! throws NullPointerException when no session is returned, even after the
            // availability check passed.
            val searchRepo = SsmlWorkflowAction.searchSession(context)!!
            // web types are searched as their app counterparts.
            val searchTerms = ssmlTypes.map {
                if (it.endsWith("-web")) {
                    // Example: "x-web" becomes "x-app"; types without the suffix pass through
                    // unchanged.
                    it.replaceFirst("-web", "-app")
                } else it
            }.toTypedArray()
            // Unlike doSearch and doZeroState, userId -1 maps straight to null here, so the
            // all-users type is never expanded into user ids.
            val result = searchRepo.searchMore(
                types = searchTerms,
                query = inputSearchTerm,
                userIds = when (userId) {
                    -1L -> null
                    else -> longArrayOf(userId)
                }
            )
            // searchMore yields at most one shortcut, wrapped as a one-element array. The debug
            // line is written only on the null path, where the reported size is always 0.
            if (result != null) {
                arrayOf(result)
            } else {
                arrayOf<Shortcut>().apply {
                    BranchLogger.logDebug(LogCategory.SesameLite) {
                        "SearchMore for $inputSearchTerm of type ${ssmlTypes.joinToString { it }} produced ${this.size} results"
                    }
                }
            }
        }
    }

    /**
     * Does not use runLogged. It keeps its own timer and builds maps in a zero-state layout
     * instead of calling toResultList.
     */
    override suspend fun doZeroState(
        partnerPackageName: String?,
        ssmlTypes: List<String>,
        limit: Int,
        userId: Long,
        appsCount: Int,
        linksCount: Int,
        tricksCount: Int,
        forLinks: Boolean,
        clickTopics: List<String>
    ): List<Map<String, Any?>> {
        if (!isAvailable()) {
            return emptyList()
        }
        val timer = BranchLogger.startTimer(LogCategory.InternalDebug)

        val ssmlTypesArray = ssmlTypes.toIdArray()
        val searchRepo = SsmlWorkflowAction.searchSession(context)!!
        // resolveUserIds looks for the all-users type in the converted id array, not in the raw
        // list.
        val userIds = resolveUserIds(userId, ssmlTypesArray)
        // tricksCount is passed as the shortcuts count.
        val shortcuts = searchRepo.loadZeroState(
            limit = limit,
            types = ssmlTypesArray,
            apps = appsCount,
            links = linksCount,
            shortcuts = tricksCount,
            clickTopics = clickTopics.toTypedArray(),
            partnerPackage = partnerPackageName,
            userIds = userIds
        )

        BranchLogger.logDebug(LogCategory.SesameLite) {
            "ZeroState of type ${ssmlTypes.joinToString { it }} produced ${shortcuts.size} results"
        }

        val res = ArrayList<Map<String, Any?>>()
        // withIndex is zero-based, so the first result gets order_rank "0" and the fifth "4".
        for ((idx, shortcut) in shortcuts.withIndex()) {
            val shortcutInfo = shortcut.openAction
            // A null component leaves activity_class_name null.
            val targetAcitity = shortcutInfo.component

            val data = buildMap<String, Any?> {
                put("app_name", shortcut.primaryLabelHtml)
                put("app_store_id", shortcut.packageName)
                put("activity_class_name", targetAcitity?.className)
                // Fixed nulls and constants are still put. Every map therefore carries the same
                // key set, except shortcut_label.
                put("app_icon_url", null)
                put("entity_id", shortcutInfo.openParams.getTag())
                put("name", shortcut.primaryLabelHtml)
                put("description", null)
                put("image_url", null)
                // The main images use local=true (LOCAL_ZERO_STATE), while the nested actions
                // below use local=false.
                put("primary_image", shortcutInfo.buildImageBundle(shortcut, false, true))
                put("secondary_image", shortcutInfo.buildImageBundle(shortcut, true, true))
                put("linking", shortcutInfo.getLinking())
                put("can_use_uncached_images", "1")
                put("version", "default")
                put("order_rank", idx.toString())
                put("carousel_link_rank", null)
                put("boost_adified", null)
                put("bucket_rank", "1")
                // forLinks sets both is_homepage_link ("0" for links, "1" for apps) and
                // container_type.
                put("is_homepage_link", if (forLinks) "0" else "1")
                put("entity_type", shortcut.type.toEntityType())
                put("container_type", if (forLinks) "suggested_links" else "suggested_apps")
                put("user_id", shortcutInfo.userSerial)
                val type = shortcutInfo.getShortcutType()
                put("shortcut_type", type)
                // dynamic shortcuts get no shortcut label.
                if (type != null && type != "dynamic") {
                    // Reached only for "settings" and "static". A null type (neither link
                    // navigation nor a pinned shortcut) also leaves the key out.
                    put("shortcut_label", shortcut.primaryLabelPlain)
                }
                // Each additional action becomes its own map, and its type comes from the parent
                // shortcut. Its primary image takes the secondary path, so an action with
                // PinnedShortcutAction params shows the app icon.
                put("actions", shortcut.additionalActions.map {
                    buildMap<String, Any?> {
                        put("type", shortcut.type.toEntityType())
                        put("group_id", it.groupId)
                        put("id", it.openParams.getTag())
                        put("title", it.label)
                        put("description", "")
                        put("linking", it.getLinking())
                        put("primary_image", it.buildImageBundle(shortcut, true, false))
                        put("package", it.packageName)
                        put("search_times", it.searchTimes.toList())
                        put("usage_times", it.usageTimes.toList())
                    }
                })
            }

            res.add(data)
        }
        // The first requested type is logged; an empty list logs an empty type.
        timer.lapAndRestart("Finished sesame-lite-zero-state ${ssmlTypes.firstOrNull().orEmpty()}")
        return res
    }

    override fun recordAnalytics(analytics: AnalyticsRecord) {
        // The cast throws ClassCastException for any other AnalyticsRecord implementation. It also
        // smart-casts analytics for the field reads below.
        analytics as ApiCallAnalytics
        // source is always "SSML", whichever search produced the record.
        LocalCallTracker.trackLocalCall(
            startTime = analytics.startTime,
            endTime = analytics.endTime,
            success = analytics.success,
            source = "SSML",
            requestId = analytics.requestId,
            api = analytics.api,
            analytics = branchAnalytics,
            exception = analytics.exception
        )
    }

    override suspend fun doSearch(
        rawQuery: String,
        searchTerm: String,
        searchType: String,
        ssmlTypes: List<String>,
        forEarlyResult: Boolean,
        limit: Int,
        userId: Long,
        minMatchScore: Int
    ): List<Map<String, Any?>> {
        return runLogged {
            if (!isAvailable()) {
                return@runLogged arrayOf<Shortcut>()
            }

            val searchTypesIds = ssmlTypes.toIdArray()
            val searchRepo = SsmlWorkflowAction.searchSession(context)!!
            // The serial is derived from the raw query while matching uses searchTerm, so the two
            // inputs can differ.
            val querySerial = rawQuery.toSerial()
            val userIds = resolveUserIds(userId, searchTypesIds)
            // apply returns the same array after logging its size, so the search result reaches
            // runLogged unchanged.
            searchRepo.search(
                term = searchTerm,
                limit = limit,
                ssmlTypes = searchTypesIds,
                minScore = minMatchScore,
                type = searchType,
                userIds = userIds,
                querySerial = querySerial,
                forEarlyResult = forEarlyResult
            )
                .apply {
                    BranchLogger.logDebug(LogCategory.SesameLite) {
                        "Search for $searchTerm of type ${ssmlTypes.joinToString { it }} produced ${this.size} results"
                    }
                }
        }
    }

    /**
     * Converts the shortcuts into result maps.
     */
    private fun Array<Shortcut>.toResultList(): List<Map<String, Any?>> {
        // map keeps the input order, so list positions follow the order the session returned.
        return map { shortcut ->
            val shortcutInfo = shortcut.openAction
            val targetActivity = shortcutInfo.component
            val data = buildMap<String, Any?> {
                put("type", shortcut.type.toEntityType())
                put("group_id", shortcut.groupId)
                // id comes from the open params tag, while type comes from the shortcut itself.
                put("id", shortcutInfo.openParams.getTag())
                put("package", shortcut.packageName)
                put("activity_class_name", targetActivity?.className)
                put("title", shortcut.primaryLabelHtml)
                put("description", null)
                put("linking", shortcutInfo.getLinking())
                put("primary_image", shortcutInfo.buildImageBundle(shortcut, false, false))
                put("secondary_image", shortcutInfo.buildImageBundle(shortcut, true, false))
                put("match_score", shortcut.matchScore)
                // asList wraps the index array as a List view, while toList on the time values
                // builds new lists.
                put("match_indices", shortcut.matchedIndices.asList())
                put("is_substring_match", shortcut.isSubstringMatch)
                put("search_times_score", shortcut.searchTimesScore)
                put("search_times", shortcutInfo.searchTimes.toList())
                put("usage_times_score", shortcut.usageTimesScore)
                put("usage_times", shortcutInfo.usageTimes.toList())
                put("user_id", shortcutInfo.userSerial)
                // Same rule as in doZeroState: only "settings" and "static" types add
                // shortcut_label.
                val type = shortcutInfo.getShortcutType()
                put("shortcut_type", type)
                // dynamic shortcuts get no shortcut label.
                if (type != null && type != "dynamic") {
                    put("shortcut_label", shortcut.primaryLabelPlain)
                }
                // Nested actions get the same map shape as in doZeroState, with the parent's type
                // and an image built from the secondary path.
                put("actions", shortcut.additionalActions.map {
                    buildMap<String, Any?> {
                        put("type", shortcut.type.toEntityType())
                        put("group_id", it.groupId)
                        put("id", it.openParams.getTag())
                        put("title", it.label)
                        put("description", "")
                        put("linking", it.getLinking())
                        put("primary_image", it.buildImageBundle(shortcut, true, false))
                        put("package", it.packageName)
                        put("search_times", it.searchTimes.toList())
                        put("usage_times", it.usageTimes.toList())
                    }
                })
            }
            data
        }
    }
}
