/*
 * Rebuilds a BranchEntity.SourceData from a Parcel. It reads, in order, an optional relevance, the
 * source index, an optional entity type, an optional provider icon and the provider name.
 */
package io.branch.search.ui

import android.os.Parcel
import android.os.Parcelable
import io.branch.search.ui.BranchEntity.SourceData

/**
 * A [Parcelable.Creator] for [BranchEntity.SourceData].
 */
public class SourceDataCreator : Parcelable.Creator<SourceData> {
    override fun newArray(size: Int): Array<SourceData?> = arrayOfNulls(size)

    override fun createFromParcel(parcel: Parcel): SourceData {
        // An int flag comes before the relevance. A flag of 0 means null and no float follows, and
        // any other value means a float is read next.
        val relevance = if (parcel.readInt() == 0) null else parcel.readFloat()
        val sourceIndex = parcel.readString()!!
        val sourceEntityType = parcel.readString()
        val providerIcon = parcel.readParcelable<Image>(SourceData::class.java.classLoader)
        val providerName = parcel.readString()!!

        return SourceData(
            relevance, sourceIndex, sourceEntityType, providerIcon, providerName
        )
    }
}
