/*
 * Rebuilds AnalyticsEvent objects from a Parcel by reading two strings in order, and supplies
 * null-filled arrays for Parcelable array creation.
 */
package analytics.bridge

import android.os.Parcel
import android.os.Parcelable
import io.branch.search.AnalyticsEvent

class AnalyticsEventCreator : Parcelable.Creator<AnalyticsEvent> {
    override fun createFromParcel(parcel: Parcel): AnalyticsEvent {
        return AnalyticsEvent(parcel.readString(), parcel.readString())
    }

    override fun newArray(size: Int): Array<AnalyticsEvent?> {
        return arrayOfNulls<AnalyticsEvent?>(size)
    }
}
