/*
 * Builds the link events reported for clicks and impressions from an AppLink, a BranchApp or a
 * bare API call. Link and app events get a header stamped with the current time, and a Click is
 * added only when a click type is given, carrying the source's click JSON as text and the
 * impression JSON when present. The extension functions at the end wrap these as opening events.
 */
package io.branch.search.internal

import io.branch.search.internal.multiprocess.EventTypes
import io.branch.search.internal.multiprocess.EventTypes.LinkEvents.Click
import io.branch.search.internal.multiprocess.EventTypes.LinkEvents.Header.AppHeader
import io.branch.search.internal.multiprocess.EventTypes.LinkEvents.Header.LinkHeader
import io.branch.search.internal.multiprocess.EventTypes.LinkEvents.LinkEvent
import org.json.JSONObject

internal object ResponseFactory {
    /**
     * entityIds is a one-item list of the link's entity id, or null when the link has none; the
     * header's user handle comes from the link.
     */
    fun fromLink(
        link: AppLink,
        clickCallback: String?,
        impCallback: JSONObject?): EventTypes.LinkEvents.LinkEvent =
        LinkEvent(
            entityIds = link.entity_id?.let { listOf(it) },
            header = LinkHeader(
                sessionId = link.sessionId,
                timestamp = System.currentTimeMillis(),
                requestId = link.requestId,
                link = link.getDestinationPackageName(),
                targetDomain = link.getDestinationPackageName(), // link and targetDomain both carry the destination package name
                resultId = link.resultId.toInt(),
                entityId = link.entity_id,
                userHandle = link.userHandle
            ),
            click = clickCallback?.run {
                // Inside run the click type is the receiver, so this is clickCallback; the
                // impression is left null when impCallback is null.
                Click(
                    data = link.clickJson.toString(),
                    apiName = link.apiName,
                    clickType = this,
                    impression = impCallback?.toString()
                )
            }
        )

    /**
     * Entity ids are gathered from the app's links that have one, and an empty result becomes
     * null. Example: ids a, null and b give [a, b]; links with no ids give null. The header has no
     * user handle.
     */
    fun fromApp(
        app: BranchApp,
        clickCallback: String?,
        impCallback: JSONObject?): EventTypes.LinkEvents.LinkEvent =
        LinkEvent(
            entityIds = app.links.mapNotNull { it.entity_id }.ifEmpty { null },
            header = AppHeader(
                sessionId = app.sessionId,
                timestamp = System.currentTimeMillis(),
                requestId = app.requestId,
                link = app.packageName,
                userHandle = null
            ),
            click = clickCallback?.run {
                // Same click shape as for a link, but with the app's click JSON and API name.
                Click(
                    data = app.clickJson.toString(),
                    apiName = app.apiName,
                    clickType = this,
                    impression = impCallback?.toString()
                )
            }
        )

    /**
     * Has neither header nor entity ids; the event carries only the click, which here is always
     * present.
     */
    fun fromApiCall(
        apiName: String,
        clickJson: JSONObject,
        handler: String,
        impCallback: JSONObject?): EventTypes.LinkEvents.LinkEvent =
        LinkEvent(
            entityIds = null,
            header = null,
            click = Click(
                data = clickJson.toString(),
                apiName = apiName,
                clickType = handler,
                impression = impCallback?.toString()
            )
        )

}

/**
 * The opening of [this] app as an app event: one group, keyed by the request, holding the app's
 * record with no encounters; [app] overrides the package name, [data] may carry the bundle source.
 */
internal fun BranchApp.toAppEvent(app: String?, data: JSONObject?): EventTypes.AppEvents.AppEvent =
    EventTypes.AppEvents.AppEvent(
        listOf(
            EventTypes.AppEvents.ResultGroup(
                requestId.orEmpty(),
                listOf(
                    EventTypes.AppEvents.SearchRequestRecord(
                        requestId, null, requestIndex, AnalyticsManager.getWindowId(), app ?: packageName, type,
                        containerType, data?.optString("bundle_source_id")?.ifEmpty { null }, null, emptyList(), null
                    )
                )
            )
        )
    )

/** The opening of [this] link as a link event; [app] is the click's type, [data] its impression. */
internal fun AppLink.toLinkEvent(app: String?, data: JSONObject?): EventTypes.LinkEvents.LinkEvent =
    ResponseFactory.fromLink(this, app, data)
