/*
 * Turns one raw search result row into a typed ContactBase entity, and separately builds match
 * display info for a title. createEntity sorts the row's keys by prefix into global data, entity
 * id data and search fields, and passes global data to the RequestData. It then reads typed
 * fields, builds one shared action record, and picks a concrete entity class by entityType. It
 * returns null for a row with only global data, missing linking, an unknown type or failed link
 * validation; the linking and validation cases are also recorded as removals on the request.
 * matchInfo bolds the matched title characters and asks the environment for a score.
 */
package search.result

import api.result.LoggingHost
import app.dispatch5.SearchUtils
import app.util2.CommonUtils
import org.json.JSONException
import search.suggest.RequestData

class SearchEntityFactory(@JvmField val kind: Int) {
    companion object {
        /**
         * Returns isMatch, isSubstrMatch, matchScore and matchedHtml, with score and HTML null
         * when isExactMatch is false. The matched indices must be strictly ascending and inside
         * title, because each slice starts where the previous one ended.
         */
        fun matchInfo(
            environment: SearchEnvironment,
            isExactMatch: Boolean,
            title: String,
            queryWordStartPositions: IntArray,
            titleMatchedCharIndices: IntArray
        ): Map<String, Any?> {
            // true when the matched characters form one contiguous run
            val isSubstrMatch = isExactMatch && titleMatchedCharIndices.any() &&
                (titleMatchedCharIndices.size == 1 || ((1..titleMatchedCharIndices.size - 1).all { titleMatchedCharIndices[it - 1] + 1 == titleMatchedCharIndices[it] }))
            // Only the first query word start is passed; with no word starts, the score call gets
            // -1.
            val matchScore = if (isExactMatch) {
                environment.ssml_scoreMatch(
                    title, titleMatchedCharIndices, queryWordStartPositions.firstOrNull() ?: -1,
                )
            } else {
                null
            }
            // Example: title "Maps" with indices [0,1] first builds "<b>M</b><b>a</b>ps", and
            // removing the "</b><b>" joins gives "<b>Ma</b>ps".
            val matchedHtml = if (isExactMatch) {
                val sb = StringBuilder()
                var start = 0
                for (end in titleMatchedCharIndices) {
                    sb.append(title, start, end)
                    sb.append("<b>")
                    start = end
                    // ++start makes this slice exactly the one matched character and leaves start
                    // just after it.
                    sb.append(title, start, ++start)
                    sb.append("</b>")
                }
                // Appends the tail after the last match; with no indices, this is the whole title.
                sb.append(title, start, title.length)
                sb.toString().replace("</b><b>", "")
            } else {
                null
            }
            return mapOf<String, Any?>(
                "isMatch" to isExactMatch,
                "isSubstrMatch" to isSubstrMatch,
                "matchScore" to matchScore,
                "matchedHtml" to matchedHtml
            )
        }

        /**
         * Besides JSONException, a missing or wrongly typed required field throws from its cast.
         * The required fields are entityTitle, entityType, entityPrimaryImage, and callToAction
         * for hero_ad.
         */
        @Throws(JSONException::class)
        fun createEntity(
            host: LoggingHost,
            input: DataHolder,
            request: RequestData,
            query: String?
        ): ContactBase? {
            // Each key goes into exactly one of these maps; the global prefix is checked first, so
            // a key matching both prefix kinds counts as global.
            val searchData = mutableMapOf<String, Any?>()
            val globalData = mutableMapOf<String, Any?>()
            val entityIdData = mutableMapOf<String, Any?>()
            input.data.forEach { (key, value) ->
                // global data
                val globalKey = PrefixMatcher.anrPrefixMatcher.stripPrefix(key)
                if (globalKey != null) {
                    globalData[globalKey] = value
                    return@forEach
                }
                // entity id fields
                val entityIdKey = PrefixMatcher.anlAnaAnePrefixMatcher.stripPrefix(key)
                if (entityIdKey != null) {
                    entityIdData[entityIdKey] = value
                    return@forEach
                }
                // search result data
                searchData[key] = value
            }
            // A row holding only global data is handed to the request and yields no entity, and no
            // removal is recorded.
            if (searchData.isEmpty() && entityIdData.isEmpty() && globalData.isNotEmpty()) {
                request.addGlobalData(globalData)
                return null
            }
            // Global data is passed on before any field is read, so it is kept even if this entity
            // is dropped later.
            if (globalData.isNotEmpty()) {
                request.addGlobalData(globalData)
            }
            // Without a resultId, the request counter supplies the next number. The Long is
            // truncated to Int for all later uses, so 4294967301 becomes 5.
            val resultId = searchData["resultId"] as Long? ?: request.removalCounter.getAndIncrement().toLong()
            val resultIdInt = resultId.toInt()
            // With no entityId, the decimal text of the int result id is used, such as "7".
            val entityId = searchData["entityId"] as String? ?: resultIdInt.toString()
            val entityTitle = searchData["entityTitle"] as String
            val entityDescription = searchData["entityDescription"] as String?
            val entityAdState: InstallStatus? = (searchData["entityAdState"] as String?)?.run {
                // Matching ignores case; any other text gives a null ad state.
                when (lowercase()) {
                    "installed" -> InstallStatusValue.INSTALLED
                    "not_installed" -> InstallStatusValue.NOT_INSTALLED
                    else -> null
                }
            }
            val entityType = searchData["entityType"] as String
            val entityPackageName = searchData["entityPackageName"] as String?
            val entityActivityClassName = searchData["entityActivityClassName"] as String?
            val entityUserId = searchData["entityUserId"] as Long?
            val entityLinking =
                SearchUtils.toLinkString(searchData["entityLinking"]) ?: run {
                    // When toLinkString gives null, a removal is recorded for this result id
                    // before returning null.
                    request.recordRemoval(resultIdInt, "No entityLinking")
                    return null
                }
            val entityExtras = searchData["entityExtras"] as Map<*, *>?
            val entityClickUrls = SearchUtils.parseTrackingUrls(searchData["entityClickUrl"])
            val entityImpressionUrls = SearchUtils.parseTrackingUrls(searchData["entityImpressionUrl"])
            val entityBundleSourceId = searchData["entityBundleSourceId"] as String?
            val ratingValue = searchData["average_rating"] as Float?
            val ratingsCount = searchData["ratings_count"] as Long?
            val downloadCount = searchData["downloads_count"] as String?
            val appSize = searchData["app_size"] as String?
            val isValidated = (searchData["validated_linking"] as Boolean?) ?: false
            // The primary image is required; the secondary image is parsed only when it is
            // present.
            val entityImage = CommonUtils.parseImageMap(searchData["entityPrimaryImage"] as Map<String, Any?>)
            val entityImage2 = (searchData["entitySecondaryImage"] as Map<String, Any?>?)
                ?.let { CommonUtils.parseImageMap(it) }
            val entityInternalType = searchData["entityInternalType"] as String? ?: "unspecified"
            val entityLabel = searchData["entityLabel"] as String? ?: "unspecified"
            // An empty actions list is treated as missing, so additionalActions is either null or
            // non-empty.
            val additionalActions = (searchData["actions"] as List<*>?)?.takeIf { it.any() }
            // Group entities stop with NotImplementedError instead of a null result.
            if (entityType == "group") {
                throw NotImplementedError()
            }
            // In the else branch below, return null leaves createEntity itself, so an unknown type
            // is dropped without a removal record.
            val target = run<ContactBase> {
                // One action record is shared by every entity type. Its id is the String hash of
                // entityId, impression URLs get an empty result type, no fallback and no extra
                // params, and userHandle falls back to the host's process user.
                val entityActions = PseudoEntityActions(
                    id = entityId.hashCode(),
                    impressionUrls = entityImpressionUrls?.map { Url(it, "", null, emptyMap<String, Any?>()) },
                    linkingRules = entityLinking,
                    clickTrackingUrls = entityClickUrls,
                    packageName = entityPackageName.orEmpty(),
                    targetPackageName = entityPackageName.orEmpty(),
                    userHandle = entityUserId ?: host.getProcessUserId(),
                    sessionId = request.userId,
                    requestId = request.sessionId,
                    resultId = resultIdInt,
                    entityId = entityId,
                    apiName = request.appKey,
                    containerType = query.orEmpty(),
                    contentType = entityType,
                    bundleSourceId = entityBundleSourceId,
                    shortcutId = host.getShortcutInfo(entityLinking)?.first,
                    shortcutType = entityInternalType,
                    label = entityLabel,
                    additionalActions = additionalActions,
                    adState = entityAdState?.getStatusName() ?: "unspecified"
                )
                // Selects the concrete class by entityType; four spellings all map to Shortcut.
                when (entityType) {
                    "app" -> App(
                        entityAdState, entityActions, entityImage, entityTitle, entityActivityClassName
                    )
                    "app_store" -> AppStore(
                        actions = entityActions,
                        name = entityTitle,
                        description = entityDescription,
                        primaryImage = entityImage,
                        screenshots = (searchData["screenshots"] as List<*>?)?.map {
                            // Each screenshot must be a map; missing screenshots give an empty
                            // list, and other missing store fields become 0 or empty strings.
                            CommonUtils.parseImageMap(it as Map<String, Any?>)
                        } ?: emptyList(),
                        averageRating = ratingValue ?: 0f,
                        ratingsCount = ratingsCount ?: 0L,
                        downloadsCount = downloadCount ?: "",
                        appSizeInMB = appSize ?: "",
                        adState = entityAdState
                    )
                    "related_app" -> RelatedApp(
                        entityActions, entityTitle, entityDescription, entityImage, entityAdState
                    )
                    "auto_suggestions" -> AutoSuggestion(
                        entityActions, entityTitle
                    )
                    "shortcut",
                    "app_option",
                    "app option",
                    "app:option" -> Shortcut(
                        entityActions, entityTitle, entityDescription, entityAdState, entityImage, entityImage2
                    )
                    "search_more" -> SearchMore(
                        entityActions, entityTitle, entityImage
                    )
                    "contact" -> Contact(
                        entityActions,
                        entityTitle,
                        entityImage,
                        (searchData["actions"] as List<*>?)?.mapNotNull { actionData ->
                            actionData as Map<*, *>
                            // Each contact action reads the same actions list, and its id is
                            // required.
                            val actionId = actionData["id"] as String
                            // A missing or non-map image skips only this action through
                            // mapNotNull; missing linking below does the same.
                            val image = actionData["primaryImage"]
                                ?.let { it as? Map<String, Any?> }
                                ?.let(CommonUtils::parseImageMap)
                                ?: return@mapNotNull null
                            val linking = SearchUtils.toLinkString(actionData["linking"])
                                ?: return@mapNotNull null
                            // Copies the parent's action record but uses this action's linking,
                            // targetPackageName and id; the title defaults to empty.
                            PseudoContactAction(
                                PseudoEntityActions(
                                    id = entityActions.id,
                                    impressionUrls = entityActions.impressionUrls,
                                    linkingRules = linking,
                                    clickTrackingUrls = entityActions.clickTrackingUrls,
                                    packageName = entityActions.packageName,
                                    targetPackageName = actionData["targetPackageName"] as String?,
                                    userHandle = entityActions.userHandle,
                                    sessionId = entityActions.sessionId,
                                    requestId = entityActions.requestId,
                                    resultId = entityActions.resultId,
                                    entityId = actionId,
                                    apiName = entityActions.apiName,
                                    containerType = entityActions.containerType,
                                    contentType = entityActions.contentType,
                                    bundleSourceId = entityActions.bundleSourceId,
                                    shortcutId = entityActions.shortcutId,
                                    shortcutType = entityActions.shortcutType,
                                    label = entityActions.label,
                                    additionalActions = entityActions.additionalActions,
                                    adState = entityActions.adState,
                                ),
                                image = image,
                                actionName = actionData["title"] as String? ?: "",
                            )
                        }.orEmpty()
                    )
                    "hero_ad" -> HeroAd(
                        actions = entityActions,
                        title = entityTitle,
                        description = entityDescription,
                        icon = entityImage,
                        callToAction = searchData["callToAction"] as String,
                        adState = entityAdState
                    )
                    else -> return null
                }
            }
            // Id data is stored before link validation, so it stays even when validation then
            // drops the entity.
            if (entityIdData.isNotEmpty()) {
                request.setIdData(resultIdInt, entityIdData)
            }
            // Rows flagged validated_linking skip the host check. Otherwise, the host validates
            // the linking against the package name, and a failure is recorded as a removal and
            // returns null.
            if (!isValidated) {
                val link = host.validateLink(
                    target.actions.linkingRules, target.actions.packageName
                )
                val removed = if (link) null else "Entity failed linking validation."
                if (!link) {
                    request.recordRemoval(resultIdInt, removed ?: "Unknown")
                    return null
                }
            }
            return target
        }
    }
}
