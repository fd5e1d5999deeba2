package io.branch.search.internal.ui

import android.os.Parcelable
import android.os.UserHandle
import android.view.View
import io.branch.search.internal.AppLink
import io.branch.search.internal.BranchApp
import io.branch.search.internal.LinkingParser
import io.branch.search.internal.LinkType
import io.branch.search.internal.LinkingRule
import io.branch.search.internal.RawEntity
import io.branch.search.internal.ResultEntity
import io.branch.search.internal.analytics.VirtualRequest
import io.branch.search.internal.multiprocess.EventTypes.LinkEvents
import io.branch.search.internal.multiprocess.SearchProxy
import io.branch.search.internal.util.AppContextHelper
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject
import search.result.PseudoUnifiedEntity
import search.suggest.UnifiedEntity
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * What a result entity does: the linking rules that open it, the urls pinged when it is shown
 * and when it is opened, and the ids that analytics records with it.
 */
sealed class EntityActions : Parcelable {
    abstract val id: Int
    abstract val containerType: String
    internal open val linkingRules: List<LinkingRule> get() = emptyList()
    internal open val userHandle: UserHandle? get() = null
    internal open val impressionUrls: List<String>? get() = null
    internal open val clickTrackingUrls: List<String>? get() = null
    /** The search result these actions open, when analytics records it as one. */
    internal open val resultEntity: ResultEntity? get() = null

    @IgnoredOnParcel
    private var impressionTracked = false

    /** Pings the impression urls once, when the entity's view is first shown. */
    fun trackImpressions(v: View) {
        if (impressionTracked) return
        impressionTracked = true
        impressionUrls?.let { urls -> v.post { ping(urls) } }
    }

    /** The app (package and user) that the entity opens, or null when it names none. */
    fun h(): Ra.UserPackage? = when (this) {
        is EntityActionsCreator -> Ra.UserPackage(packageName, userHandle)
        is AppEntityParams -> internalApp.packageName?.let { Ra.UserPackage(it, internalApp.userHandle) }
        is LinkEntityParams -> appLink.app?.packageName?.let { Ra.UserPackage(it, appLink.userHandle) }
        else -> null
    }

    /** Records a click on the entity: its click tracking urls go to the search process. */
    fun performAction() {
        clickTrackingUrls?.let { trackClicks(it) }
    }

    /** A result of the search, opened through its linking rules. */
    @Parcelize
    class EntityActionsCreator(
        val actionId: Int,
        override val impressionUrls: List<String>?,
        val normalizedLinkingRules: List<LinkingRule>,
        override val clickTrackingUrls: List<String>?,
        val packageName: String,
        val targetPackageName: String,
        override val userHandle: UserHandle,
        val userHandleId: Long,
        val sessionId: String,
        val requestId: String,
        val resultId: Int,
        val entityId: String,
        val apiName: String,
        override val containerType: String,
        val origin: String,
        val sourceId: String?,
        val adState: String
    ) : EntityActions() {
        /**
         * The actions of a local (SSML) result: [entityHash] identifies it, [links] are its
         * linking rules, [actionPackageName] the package they open, [userSerial] the serial of
         * [user], [rank] its place in the request, [searchableTerm] the id it is recorded under,
         * [queryType] the search that found it, [resultCategory] its container and [ssmlType]
         * its SSML type group. Local results carry no tracking urls, text, intent or linked
         * actions.
         */
        constructor(
            entityHash: Int,
            ssmlText: String?,
            links: List<LinkingRule>,
            actIntent: String?,
            packageName: String,
            actionPackageName: String,
            user: UserHandle,
            userSerial: Long,
            sessionId: String,
            requestId: String,
            rank: Int,
            searchableTerm: String,
            queryType: String,
            resultCategory: String,
            ssmlType: String,
            clickImpressionRequestId: String?,
            linkedActions: List<EntityActions>?
        ) : this(
            entityHash, null, links, null, packageName, actionPackageName, user, userSerial, sessionId,
            requestId, rank, searchableTerm, queryType, resultCategory, ssmlType, clickImpressionRequestId, ""
        )

        override val id: Int get() = actionId
        override val linkingRules: List<LinkingRule> get() = normalizedLinkingRules

        /** The record of this result in [virtualRequest]'s analytics. */
        fun create(contextDelegate: AppContextHelper, virtualRequest: VirtualRequest): RawEntity = RawEntity(
            virtualRequest.request, requestId, resultId, targetPackageName, userHandle, entityId, null, null,
            entityId, null, emptyList<AppLink>(), LinkType.LOCAL_ZERO_STATE_LINK, packageName, containerType, origin
        )
    }

    /** A suggested query: it opens nothing, it is recorded and may be removed. */
    @Parcelize
    class AutoSuggestionActions(
        val query: String,
        val apiName: String,
        val requestId: String,
        val resultId: Int,
        val sessionId: String,
        val entityId: String?,
        override val containerType: String
    ) : EntityActions() {
        override val id: Int get() = resultId

        val parseJson: JSONObject
            get() = JSONObject()
                .put("query", query)
                .put("api_name", apiName)
                .put("request_id", requestId)
                .put("result_id", resultId)
                .put("session_id", sessionId)
                .put("entity_id", entityId)
                .put("container_type", containerType)

        fun getRemovalJson(reason: String): JSONObject = parseJson.put("reason", reason)

        fun prepareUnifiedEntity(): UnifiedEntity =
            PseudoUnifiedEntity(requestId, resultId, entityId, null, null, null)
    }

    /** An app found by a local search: it opens the app's launcher activity. */
    @Parcelize
    class AppEntityParams(val internalApp: BranchApp) : EntityActions() {
        override val id: Int get() = internalApp.requestIndex
        override val containerType: String get() = internalApp.containerType.orEmpty()
        override val linkingRules: List<LinkingRule>
            get() = listOf(LinkingRule.App(internalApp.packageName, null, 0))
        override val userHandle: UserHandle? get() = internalApp.userHandle
        override val impressionUrls: List<String>? get() = listOfNotNull(internalApp.impressionUrl)
        override val resultEntity: ResultEntity get() = internalApp
    }

    /** A link into an app found by a search: it opens through the link's rules. */
    @Parcelize
    class LinkEntityParams(val appLink: AppLink) : EntityActions() {
        override val id: Int get() = appLink.requestIndex
        override val containerType: String get() = appLink.containerType.orEmpty()
        override val linkingRules: List<LinkingRule>
            get() = LinkingParser.parseArray(appLink.linking).orEmpty()
        override val userHandle: UserHandle? get() = appLink.userHandle
        override val impressionUrls: List<String>? get() = listOfNotNull(appLink.impressionUrl)
        override val clickTrackingUrls: List<String>?
            get() = listOfNotNull(appLink.json.optString("click_tracking_link").ifEmpty { null })
        override val resultEntity: ResultEntity get() = appLink
    }

    /** A group header: opening it asks for the group's data, so it has no rules of its own. */
    @Parcelize
    class GroupActions(val groupId: String, override val containerType: String) : EntityActions() {
        override val id: Int get() = groupId.hashCode()
    }

    internal companion object {
        private val pinger = Executors.newSingleThreadExecutor()

        /**
         * Hands each click tracking url to the search process as a click event; there the retry
         * policy sends it, and sends it again while the server can't be reached.
         */
        fun trackClicks(urls: List<String>) {
            for (url in urls) {
                SearchProxy.singletonIfInitialized?.onLinkEvent(LinkEvents.LinkEvent(null, null,
                    LinkEvents.Click(JSONObject().put("click_tracking_link", url).toString(), null, "click", null)))
            }
        }

        /** Sends a GET to each url in the background; a failed ping is dropped. */
        fun ping(urls: List<String>) {
            if (urls.isEmpty()) return
            pinger.execute {
                for (url in urls) {
                    runCatching {
                        val connection = URL(url).openConnection() as HttpURLConnection
                        try { connection.responseCode } finally { connection.disconnect() }
                    }
                }
            }
        }
    }
}
