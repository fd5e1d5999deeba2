package io.branch.search.internal

import io.branch.search.internal.multiprocess.EventTypes
import io.branch.search.internal.multiprocess.EventTypes.LinkEvents.Click
import io.branch.search.internal.multiprocess.EventTypes.LinkEvents.Header.AppHeader
import io.branch.search.internal.multiprocess.EventTypes.LinkEvents.Header.LinkHeader
import io.branch.search.internal.multiprocess.EventTypes.LinkEvents.LinkEvent
import starter.ActivityStarter
import org.json.JSONObject

internal object ResponseFactory {
    fun fromLink(
        link: AppLink,
        clickCallback: String?,
        impCallback: JSONObject?): EventTypes.LinkEvents.LinkEvent =
        LinkEvent(
            entityIds = link.entityIdsJson()?.let { ActivityStarter.parseIds(it) },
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
                Click(
                    data = link.clickJson.toString(),
                    apiName = link.apiName,
                    clickType = this,
                    impression = impCallback?.toString()
                )
            }
        )

    fun fromApp(
        app: BranchApp,
        clickCallback: String?,
        impCallback: JSONObject?): EventTypes.LinkEvents.LinkEvent =
        LinkEvent(
            entityIds = (app as? BranchEntityApp)?.entityIds(),
            header = AppHeader(
                sessionId = app.sessionId,
                timestamp = System.currentTimeMillis(),
                requestId = app.requestId,
                link = app.packageName,
                userHandle = null
            ),
            click = clickCallback?.run {
                Click(
                    data = app.clickJson.toString(),
                    apiName = app.apiName,
                    clickType = this,
                    impression = impCallback?.toString()
                )
            }
        )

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
