/*
 * Rebuilds a BranchEntity.SearchMore from a Parcel: the actions, which are required, then an
 * optional name and an optional image.
 */
package io.branch.search.ui

import android.os.Parcel
import android.os.Parcelable
import io.branch.search.ui.BranchEntity.SearchMore

/**
 * A [Parcelable.Creator] for [BranchEntity.SearchMore].
 */
internal class SearchMoreCreator : Parcelable.Creator<SearchMore> {
    /**
     * Both Parcelables are read with SearchMore's class loader, and only the actions are asserted
     * non-null.
     */
    override fun createFromParcel(parcel: Parcel) = SearchMore(
        actions = parcel.readParcelable(SearchMore::class.java.classLoader)!!,
        name = parcel.readString(),
        image = parcel.readParcelable(SearchMore::class.java.classLoader)
    )

    override fun newArray(size: Int) = arrayOfNulls<SearchMore>(size)
}
