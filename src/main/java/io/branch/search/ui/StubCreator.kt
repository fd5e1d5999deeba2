/*
 * Passes Image.Stub parcel reading to its PARCELER, whose result may be null, and makes nullable
 * arrays for it.
 */
package io.branch.search.ui

import android.os.Parcel
import android.os.Parcelable

internal class StubCreator : Parcelable.Creator<Image.Stub?> {
    override fun createFromParcel(parcel: Parcel): Image.Stub? = Image.Stub.PARCELER.create(parcel)
    override fun newArray(size: Int): Array<Image.Stub?> = arrayOfNulls(size)
}
