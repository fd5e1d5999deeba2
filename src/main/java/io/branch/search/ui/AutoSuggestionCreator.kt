/*
 * Rebuilds a BranchEntity.AutoSuggestion from a Parcel by reading its suggestion actions, its text
 * and its image, in that order.
 */
package io.branch.search.ui

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import io.branch.search.internal.ui.EntityActions
import io.branch.search.ui.BranchEntity.AutoSuggestion

internal class AutoSuggestionCreator : Parcelable.Creator<AutoSuggestion> {
    /**
     * The actions are read raw through their parcelize creator, with no class header, unlike the
     * image read by readParcelable.
     */
    override fun createFromParcel(parcel: Parcel) = AutoSuggestion(
        parcelableCreator<EntityActions.AutoSuggestionActions>().createFromParcel(parcel),
        parcel.readString()!!,
        parcel.readParcelable<Image>(AutoSuggestion::class.java.classLoader)!!
    )

    override fun newArray(size: Int): Array<AutoSuggestion?> = arrayOfNulls(size)
}
