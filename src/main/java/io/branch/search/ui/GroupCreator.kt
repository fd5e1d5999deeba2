/*
 * Rebuilds a BranchEntity.Group from a Parcel. The group actions and group icons are read raw by
 * their own creators, between two required strings, followed by an optional install state.
 */
package io.branch.search.ui

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import app.launcher.InstallState
import io.branch.search.internal.ui.EntityActions

internal class GroupCreator : Parcelable.Creator<BranchEntity.Group> {
    /**
     * A 0 int before the last field means there is no install state; otherwise an InstallState
     * name string follows.
     */
    override fun createFromParcel(parcel: Parcel) = BranchEntity.Group(
        parcelableCreator<EntityActions.GroupActions>().createFromParcel(parcel),
        parcel.readString()!!,
        parcel.readString()!!,
        Image.GroupIcons.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else InstallState.valueOf(parcel.readString()!!)
    )

    override fun newArray(size: Int): Array<BranchEntity.Group?> = arrayOfNulls(size)
}
