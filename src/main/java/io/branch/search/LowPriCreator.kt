/*
 * Rebuilds LowPri push states from a parcel's triggering-event string, and the !! check throws if
 * that string is null.
 */
package io.branch.search

import android.os.Parcel
import android.os.Parcelable

class LowPriCreator : Parcelable.Creator<ResultPushState.LowPri> {
    override fun createFromParcel(parcel: Parcel) = ResultPushState.LowPri(parcel.readString()!!)

    override fun newArray(size: Int) = arrayOfNulls<ResultPushState.LowPri>(size)
}
