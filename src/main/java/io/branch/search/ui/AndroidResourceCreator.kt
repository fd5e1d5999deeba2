/*
 * Rebuilds an Image.AndroidResource from a Parcel by reading the source Url, the authority string
 * and the resource id, in that order. The writer must have used the same order.
 */
package io.branch.search.ui

import android.os.Parcel
import android.os.Parcelable
import io.branch.search.ui.Image.AndroidResource
import io.branch.search.ui.Image.Url

/**
 * A [Parcelable.Creator] for [Image.AndroidResource]s.
 */
public class AndroidResourceCreator : Parcelable.Creator<AndroidResource> {

    override fun newArray(size: Int): Array<AndroidResource?> = arrayOfNulls(size)
    override fun createFromParcel(parcel: Parcel): AndroidResource {
        // If the parcel holds a null Url here, the !! throws NullPointerException.
        val url: Url = parcel.readParcelable(Url::class.java.classLoader)!!
        val authority : String = parcel.readString()!!
        val resourceId : Int = parcel.readInt()
        val result = AndroidResource(url, authority, resourceId)
        return result
    }
}
