/*
 * Rebuilds a BranchEntity.HeroAd from a Parcel in a fixed field order, and the constructor's
 * parameter types decide what each readParcelable call yields.
 */
package io.branch.search.ui

import android.os.Parcel
import android.os.Parcelable
import app.launcher.InstallState

internal class HeroAdCreator : Parcelable.Creator<BranchEntity.HeroAd> {
    /**
     * Only the second string may be null. The other strings and both parcelables are required, and
     * the non-null assertions throw if they are missing.
     */
    override fun createFromParcel(parcel: Parcel) = BranchEntity.HeroAd(
        parcel.readParcelable(BranchEntity.HeroAd::class.java.classLoader)!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readParcelable(BranchEntity.HeroAd::class.java.classLoader)!!,
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else InstallState.valueOf(parcel.readString()!!)
    )

    override fun newArray(size: Int): Array<BranchEntity.HeroAd?> = arrayOfNulls(size)
}
