/*
 * Rebuilds a BranchEntity.Contact from a Parcel. It reads the entity actions, name and image, then
 * a count followed by that many ContactAction records.
 */
package io.branch.search.ui

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import io.branch.search.internal.ui.EntityActions

internal class ContactCreator : Parcelable.Creator<BranchEntity.Contact> {
    override fun createFromParcel(parcel: Parcel) = parcel.run {
        val actions = readParcelable<EntityActions>(BranchEntity.Contact::class.java.classLoader)!!
        val name = readString()!!
        val image = parcel.readParcelable<Image>(BranchEntity.Contact::class.java.classLoader)!!
        val actionsCount = readInt()
        val actionList = mutableListOf<ContactAction>()
        // Each ContactAction is read raw by its parcelize creator, so the records must sit back to
        // back after the count. A count of 0 gives an empty list.
        repeat(actionsCount) {
            actionList += parcelableCreator<ContactAction>().createFromParcel(parcel)
        }
        BranchEntity.Contact(actions, name, image, actionList)
    }

    override fun newArray(size: Int): Array<BranchEntity.Contact?> = arrayOfNulls(size)
}
