/*
 * Rebuilds a BranchEntity.Shortcut from a Parcel in a fixed order: actions, title, optional
 * description, primary image and optional secondary image. An install-state flag and name come
 * last.
 */
package io.branch.search.ui

import android.os.Parcel
import android.os.Parcelable
import io.branch.search.internal.ui.EntityActions
import io.branch.search.ui.BranchEntity.Shortcut
import app.launcher.InstallState

/**
 * A [Parcelable.Creator] for [BranchEntity.Shortcut].
 */
public class ShortcutCreator : Parcelable.Creator<Shortcut> {
    override fun newArray(size: Int): Array<Shortcut?> = arrayOfNulls(size)

    override fun createFromParcel(parcel: Parcel): Shortcut {
        val actions = parcel.readParcelable<EntityActions>(Shortcut::class.java.classLoader)!!
        val title = parcel.readString()!!
        // readString may return null, so the description stays nullable.
        val description = parcel.readString()
        val primaryImage = parcel.readParcelable<Image>(Shortcut::class.java.classLoader)!!
        val image = parcel.readParcelable<Image>(Shortcut::class.java.classLoader)
        // A flag of 0 leaves the install state null. Otherwise the next string goes to valueOf,
        // which throws on a name it doesn't know.
        val installState = if (parcel.readInt() == 0) null else InstallState.valueOf(parcel.readString()!!)

        return Shortcut(
            actions, title, description, primaryImage, image, installState
        )
    }
}
