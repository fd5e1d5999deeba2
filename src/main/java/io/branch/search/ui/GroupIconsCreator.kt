/*
 * Rebuilds an Image.GroupIcons from a Parcel as up to four AppIcons, read in order.
 */
package io.branch.search.ui

import android.os.Parcel
import android.os.Parcelable
import io.branch.search.ui.Image.AppIcon
import io.branch.search.ui.Image.GroupIcons

/**
 * Creates an [Image.GroupIcons] from a [Parcel] object.
 */
public class GroupIconsCreator : Parcelable.Creator<GroupIcons> {
    override fun newArray(size: Int) = arrayOfNulls<GroupIcons>(size)
    /**
     * Only the first icon must be present. The other three may be null, so a group holds between
     * one and four icons.
     */
    override fun createFromParcel(parcel: Parcel) = GroupIcons(
        parcel.readParcelable(AppIcon::class.java.classLoader)!!,
        parcel.readParcelable(AppIcon::class.java.classLoader),
        parcel.readParcelable(AppIcon::class.java.classLoader),
        parcel.readParcelable(AppIcon::class.java.classLoader)
    )
}
