/*
 * Holds one analytics event's fields in a JSON object and parcels them as the event type plus the
 * JSON text in rawData. When an event is built, the object is parsed from rawData (or starts
 * empty) and gets the current time under "timestamp". Each call to set adds a field and rewrites
 * rawData. A JSONException from either step is logged under the event type and not thrown.
 */
package io.branch.search

import android.os.Parcelable
import io.branch.search.internal.analytics.AnalyticsLog
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.jvm.JvmStatic
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

@Parcelize
data class AnalyticsEvent(val eventType: String, private var rawData: String? = null): Parcelable {
    @Retention(AnnotationRetention.SOURCE)
    annotation class Category

    /** Builds an event whose type is the name it is tracked under (AnalyticsManager.track(name, event)). */
    class Builder {
        fun build() = AnalyticsEvent("")
    }

    companion object {
        @JvmStatic
        @Suppress("unused")
        fun newCustomEvent() = AnalyticsEvent("custom_events")
    }

    @IgnoredOnParcel
    private val values = rawData?.let { JSONObject(it) } ?: JSONObject()

    init {
        try {
            values.put("timestamp", System.currentTimeMillis())
        } catch (e: JSONException) {
            AnalyticsLog.log(eventType, "failed to pass in timestamp")
        }
    }

    operator fun set(key: String, value: Any?): AnalyticsEvent {
        try {
            values.put(key, value)
            // Rewriting rawData here keeps the parcelled string in step with values.
            rawData = values.toString()
        } catch (e: JSONException) {
            AnalyticsLog.log(
                eventType,
                "passed in non json compliant object: $value, for key $key",
                e
            )
        }

        return this
    }

    fun toJson() = values
}
