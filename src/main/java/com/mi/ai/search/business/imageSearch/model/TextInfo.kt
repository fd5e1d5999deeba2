/*
 * Holds a text and its language as a Parcelable; writeToParcel and the Parcel constructor use the
 * same order, text then language, so the two must change together.
 */
package com.mi.ai.search.business.imageSearch.model

import app.imagesearch2.TextInfoCreator

import android.os.Parcel
import android.os.Parcelable

import com.mi.appfinder.common.annotation.KeepAll

@KeepAll
data class TextInfo (
    val text: String?,
    val language: String?): Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeString(language)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as the static field Parcelable requires.
         */
        @JvmField
        val CREATOR = TextInfoCreator()
    }

}
