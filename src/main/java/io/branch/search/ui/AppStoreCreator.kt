/*
 * Rebuilds a BranchEntity.AppStore from a Parcel by reading fields in a fixed order, which must
 * match the order the writer used. The order is: actions, name, optional description, image, a
 * screenshot count followed by that many images, rating, downloads, two size strings, package
 * name, then an install state flag.
 */
package io.branch.search.ui

import android.os.Parcel
import android.os.Parcelable
import app.launcher.InstallState
import io.branch.search.internal.ui.EntityActions
import io.branch.search.ui.BranchEntity.AppStore

internal class AppStoreCreator : Parcelable.Creator<AppStore?> {
    override fun createFromParcel(parcel: Parcel): AppStore {

        val actions = parcel.readParcelable<EntityActions>(AppStore::class.java.classLoader)!!
        val name = parcel.readString()!!
        val description = parcel.readString()

        val image = parcel.readParcelable<Image>(AppStore::class.java.classLoader)!!
        val imageCount = parcel.readInt()
        val screenshots = mutableListOf<Image>()
        // Reads exactly imageCount screenshots, so a count of 0 gives an empty list.
        repeat(imageCount) {
            screenshots += parcel.readParcelable<Image>(AppStore::class.java.classLoader)!!
        }

        val rating = parcel.readFloat()
        val downloads = parcel.readLong()
        val downloadsCount = parcel.readString()!!
        val appSizeInMB = parcel.readString()!!
        val packageName = parcel.readString()!!
        // An int of 0 means there is no install state. Any other value means an InstallState name
        // string follows, and valueOf throws if that name matches no constant.
        val installState = if (parcel.readInt() == 0) null else InstallState.valueOf(parcel.readString()!!)

        return AppStore(actions, name, description, image, screenshots, rating, downloads, downloadsCount, appSizeInMB, packageName, installState)
    }

    override fun newArray(size: Int) = arrayOfNulls<AppStore>(size)
}
