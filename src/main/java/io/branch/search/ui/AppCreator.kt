/*
 * Rebuilds a BranchEntity.App from a Parcel in a fixed order: actions, title, primary image,
 * package name, component name, user handle and then install state. The order must match how the
 * App was written.
 */
package io.branch.search.ui

import android.os.Parcel
import android.os.Parcelable
import android.content.ComponentName
import android.os.UserHandle
import io.branch.search.internal.ui.EntityActions
import io.branch.search.ui.BranchEntity.App
import app.launcher.InstallState

/**
 * A [Parcelable.Creator] for [BranchEntity.App]s.
 */
public class AppCreator : Parcelable.Creator<App> {
    override fun newArray(size: Int) = arrayOfNulls<App>(size)

    override fun createFromParcel(parcel: Parcel): App {
        val actions = parcel.readParcelable<EntityActions>(App::class.java.classLoader)!!
        val title = parcel.readString()!!
        val primaryImage = parcel.readParcelable<Image>(App::class.java.classLoader)!!
        val packageName = parcel.readString()!!
        // The component name is the only Parcelable read here without !!, so it may be null.
        val name = parcel.readParcelable<ComponentName>(App::class.java.classLoader)
        val user = parcel.readParcelable<UserHandle>(App::class.java.classLoader)!!
        // An int flag of 0 means no install state. Any other value is followed by the enum
        // constant's name, and valueOf throws if it doesn't know that name.
        val installState = if (parcel.readInt() == 0) null else InstallState.valueOf(parcel.readString()!!)

        return App(
            actions, title, primaryImage, packageName, name, user, installState
        )
    }
}
