/*
 * Rebuilds an Image.LargeImage from a Parcel, reading the aspect ratio float before the Url.
 */
package io.branch.search.ui

import android.os.Parcel
import android.os.Parcelable
import io.branch.search.ui.Image.LargeImage
import io.branch.search.ui.Image.Url

/**
 * A [Parcelable.Creator] for [Image.LargeImage].
 */
public class LargeImageCreator : Parcelable.Creator<LargeImage> {

    override fun newArray(size: Int): Array<LargeImage?> {
        return arrayOfNulls(size)
    }

    override fun createFromParcel(parcel: Parcel): LargeImage {
        // Named arguments are evaluated in the order written, so the float is read first. The Url
        // must be non-null.
        return LargeImage(
            aspectRatio = parcel.readFloat(),
            image = parcel.readParcelable(Url::class.java.classLoader)!!
        )
    }
}
