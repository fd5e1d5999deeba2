package io.branch.search.internal.multiprocess

import android.content.ContentValues
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.os.UserHandle
import android.content.Context
import io.branch.search.AnalyticsEvent
import io.branch.search.internal.AnalyticsManager
import io.branch.search.internal.BranchSearchCore
import io.branch.search.internal.cache.UserCache
import io.branch.search.internal.interfaces.BranchSearchApi
import io.branch.search.internal.interfaces.LocalInterface
import io.branch.search.internal.local.appUsage.AppUsageTracker
import io.branch.search.internal.sqlite.analytics.AppClickRecord
import io.branch.search.internal.sqlite.analytics.SearchClickRecord
import io.branch.search.internal.workflow.action.SsmlWorkflowAction
import io.branch.search.internal.sqlite.aggregates.HistoricalTrackingStatus
import io.branch.search.internal.util.AppContextHelper
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.parcelableCreator
import org.json.JSONException
import org.json.JSONObject

/**
 * The events that the app process sends to the search process as updates of its content
 * provider: each has its own path, and an event with data carries it as parcel bytes.
 */
sealed class EventTypes(override val path: String) : Route {

    fun uri(helper: AppContextHelper): Uri = helper.createContentUri(path)

    /** Writes an event's data into the update's ContentValues and reads it back. */
    class Converter<T : Parcelable>(private val creator: Parcelable.Creator<T>) {
        fun toValues(value: T): ContentValues {
            val parcel = Parcel.obtain()
            try {
                value.writeToParcel(parcel, 0)
                return ContentValues().apply { put(DATA, parcel.marshall()) }
            } finally {
                parcel.recycle()
            }
        }

        fun decode(values: ContentValues?): T? {
            val bytes = values?.getAsByteArray(DATA) ?: return null
            val parcel = Parcel.obtain()
            try {
                parcel.unmarshall(bytes, 0, bytes.size)
                parcel.setDataPosition(0)
                return creator.createFromParcel(parcel)
            } finally {
                parcel.recycle()
            }
        }
    }

    object Track : EventTypes("track") {
        val converter = Converter(parcelableCreator<AnalyticsEvent>())
    }

    /** The impressions of the entities shown, by request. */
    object ImpressionInfo : EventTypes("impressions") {
        @Parcelize
        data class Entry(val impressions: List<String>) : Parcelable {
            fun isEmpty() = impressions.isEmpty()
        }

        val converter = Converter(parcelableCreator<Entry>())
    }

    /** Records the impressions the app process sent (ImpressionInfo) in the search process. */
    object ImpressionEvents {
        /** Each impression is the JSON of a shown entity; it is kept under the api's impressions. */
        internal fun record(entry: ImpressionInfo.Entry, api: BranchSearchApi, sdk: BranchSearchCore) {
            for (impression in entry.impressions) {
                try {
                    sdk.eventLogger.recordEvent(api.impressionsKey, JSONObject(impression), true)
                } catch (e: JSONException) {
                    sdk.logError("Record_Impression", e)
                }
            }
        }
    }

    /** A result or an api call that was opened. */
    object LinkEvents : EventTypes("links") {
        @Parcelize
        data class LinkEvent(val entityIds: List<String>?, val header: Header?, val click: Click?) : Parcelable {
            fun isEmpty() = header == null && click == null
        }

        sealed class Header : Parcelable {
            @Parcelize
            data class LinkHeader(
                val sessionId: String?,
                val timestamp: Long,
                val requestId: String?,
                val link: String?,
                val targetDomain: String?,
                val resultId: Int,
                val entityId: String?,
                val userHandle: UserHandle?
            ) : Header()

            @Parcelize
            data class AppHeader(
                val sessionId: String?,
                val timestamp: Long,
                val requestId: String?,
                val link: String?,
                val userHandle: UserHandle?
            ) : Header()
        }

        @Parcelize
        data class Click(val data: String, val apiName: String?, val clickType: String, val impression: String?) : Parcelable

        val converter = Converter(parcelableCreator<LinkEvent>())

        /**
         * Records an opened link or app: its header as a search click or app click row, its click
         * data through the click tracker, and its click tracking link through the retry policy.
         */
        @Suppress("UNUSED_PARAMETER")
        internal fun record(
            event: LinkEvent,
            context: Context,
            sdk: BranchSearchCore,
            clickTracker: AnalyticsManager,
            localInterface: LocalInterface?,
            analytics: AnalyticsManager,
            ssml: SsmlWorkflowAction,
            appUsage: AppUsageTracker.Companion,
            users: UserCache
        ) {
            when (val header = event.header) {
                is Header.LinkHeader -> localInterface?.onSessionRecorded(
                    SearchClickRecord(header.sessionId, header.requestId, header.timestamp, header.targetDomain, header.resultId, header.entityId)
                )
                is Header.AppHeader -> localInterface?.onEventRecorded(
                    AppClickRecord(header.sessionId, header.requestId, header.timestamp, header.link)
                )
                null -> {}
            }
            val click = event.click ?: return
            try {
                clickTracker.trackClick(JSONObject(click.data), click.apiName, click.clickType, click.impression?.let { JSONObject(it) })
                // The click's tracking link is sent by the retry policy, until the server has it.
                JSONObject(click.data).optString("click_tracking_link").ifEmpty { null }?.let { sdk.retryPolicy.scheduleClick(it) }
            } catch (e: JSONException) {
                analytics.logError("Record_Open", e)
            }
        }
    }

    /** How long each entity of each request was seen. */
    object AppEvents : EventTypes("app_events") {
        @Parcelize
        data class AppEvent(val groups: List<ResultGroup>) : Parcelable
        {
            /** The result groups the event carries; empty when nothing was seen. */
            val events: List<ResultGroup> get() = groups
        }

        @Parcelize
        data class ResultGroup(val key: String, val requests: List<SearchRequestRecord>) : Parcelable

        @Parcelize
        data class SearchRequestRecord(
            val requestId: String?,
            val entityId: String?,
            val resultId: Int,
            val analyticsWindowId: String?,
            val packageName: String?,
            val entityType: String?,
            val containerType: String?,
            val bundleSourceId: String?,
            val autosuggestion: String?,
            val encounters: List<EncounterRecord>,
            val userHandle: Long?
        ) : Parcelable

        @Parcelize
        data class EncounterRecord(val area: Float, val startTime: Long, val duration: Long) : Parcelable

        val converter = Converter(parcelableCreator<AppEvent>())
    }

    object Resume : EventTypes("resume")
    object Start : EventTypes("start")
    object Activate : EventTypes("activate")
    object Deactivate : EventTypes("deactivate")

    /** A change of the tracking consent. */
    object Aggregate : EventTypes("aggregate") {
        val converter = Converter(HistoricalTrackingStatus.CREATOR)
    }

    companion object {
        const val DATA = "data"
    }
}
