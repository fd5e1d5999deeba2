/*
 * Passes Image.Url parcel reading to its PARCELER and makes nullable arrays of the requested size.
 */
package io.branch.search.ui

import android.os.Parcel
import android.os.Parcelable

internal class UrlCreator : Parcelable.Creator<Image.Url> {
    override fun createFromParcel(parcel: Parcel) = Image.Url.PARCELER.create(parcel)
    override fun newArray(size: Int): Array<Image.Url?> = arrayOfNulls(size)
}
