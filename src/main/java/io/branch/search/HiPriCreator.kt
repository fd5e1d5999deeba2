/*
 * Rebuilds HiPri push states from a parcel's triggering-event string, and the !! check throws if
 * that string is null.
 */
package io.branch.search

import android.os.Parcel
import android.os.Parcelable

class HiPriCreator : Parcelable.Creator<ResultPushState.HiPri> {
    override fun createFromParcel(parcel: Parcel) = ResultPushState.HiPri(parcel.readString()!!)

    override fun newArray(size: Int) = arrayOfNulls<ResultPushState.HiPri>(size)
}
