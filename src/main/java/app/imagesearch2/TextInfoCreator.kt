/*
 * Rebuilds TextInfo objects from a Parcel through TextInfo's Parcel constructor, and makes
 * null-filled arrays of a requested size.
 */
package app.imagesearch2

import android.os.Parcel
import android.os.Parcelable
import com.mi.ai.search.business.imageSearch.model.TextInfo

class TextInfoCreator : Parcelable.Creator<TextInfo> {
    override fun createFromParcel(parcel: Parcel): TextInfo {
        return TextInfo(parcel)
    }

    override fun newArray(size: Int): Array<TextInfo?> {
        return arrayOfNulls(size)
    }
}
