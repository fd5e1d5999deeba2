package io.branch.search.ui

import android.os.Parcel
import io.branch.search.internal.LinkType

internal object UrlFactory {
    /**
     * The image is optional; null is passed on to Image.Url unchanged.
     */
    fun createUrl(
        url: String,
        resultType: LinkType,
        image: Image?
    ) = Image.Url(
        url,
        resultType,
        image
    )

    /**
     * Reads a url image in the order [Image.Url.writeToParcel] writes it: url, result type name,
     * fallback.
     */
    fun create(parcel: Parcel) = Image.Url(
        parcel.readString()!!,
        LinkType.valueOf(parcel.readString()!!),
        parcel.readParcelable(Image::class.java.classLoader)
    )
}
