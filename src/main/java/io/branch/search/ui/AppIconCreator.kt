/*
 * Rebuilds an Image.AppIcon from a Parcel by reading the component name and then the user handle.
 * Both must be present, or the !! throws.
 */
package io.branch.search.ui

import android.content.ComponentName
import android.os.Parcel
import android.os.Parcelable
import android.os.UserHandle
import io.branch.search.ui.Image.AppIcon

/**
 * Creates an [Image.AppIcon] from a [Parcel] object.
 */
public class AppIconCreator : Parcelable.Creator<AppIcon> {
    override fun newArray(size: Int) = arrayOfNulls<AppIcon>(size)
    override fun createFromParcel(parcel: Parcel) = AppIcon(
        componentName = parcel.readParcelable(ComponentName::class.java.classLoader)!!,
        user = parcel.readParcelable(UserHandle::class.java.classLoader)!!
    )
}
