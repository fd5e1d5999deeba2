/*
 * Rebuilds a BranchEntity.RelatedApp from a Parcel: entity actions, two required strings and an
 * image, then an optional install state.
 */
package io.branch.search.ui

import android.os.Parcel
import android.os.Parcelable
import app.launcher.InstallState
import io.branch.search.internal.ui.EntityActions
import io.branch.search.ui.BranchEntity.RelatedApp

internal class RelatedAppCreator : Parcelable.Creator<RelatedApp> {
    /**
     * An int of 0 marks a missing install state. Otherwise an enum name string follows, and
     * valueOf throws on an unknown name.
     */
    override fun createFromParcel(parcel: Parcel) = RelatedApp(
        parcel.readParcelable<EntityActions>(RelatedApp::class.java.classLoader)!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readParcelable<Image>(RelatedApp::class.java.classLoader)!!,
        if (parcel.readInt() == 0) null else InstallState.valueOf(parcel.readString()!!)
    )

    override fun newArray(size: Int): Array<RelatedApp?> = arrayOfNulls(size)
}
