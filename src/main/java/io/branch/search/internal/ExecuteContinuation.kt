package io.branch.search.internal

import android.os.Parcel
import android.os.Parcelable

/**
 * A link of a remote search result; its "result_type" tells what opening it leads to (an app, an
 * option of an app, content).
 */
internal class ExecuteContinuation private constructor(parcel: Parcel) : AppLink(parcel) {

    val remoteResultType: String? get() = json.optString("result_type").ifEmpty { null }

    companion object CREATOR : Parcelable.Creator<ExecuteContinuation> {
        override fun createFromParcel(parcel: Parcel) = ExecuteContinuation(parcel)
        override fun newArray(size: Int): Array<ExecuteContinuation?> = arrayOfNulls(size)
    }
}
