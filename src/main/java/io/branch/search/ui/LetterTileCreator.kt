/*
 * Rebuilds an Image.LetterTile from a Parcel. Its only content is a Url.
 */
package io.branch.search.ui

import android.os.Parcel
import android.os.Parcelable
import io.branch.search.ui.Image.LetterTile
import io.branch.search.ui.Image.Url

/**
 * A [Parcelable.Creator] for [Image.LetterTile]s.
 */
public class LetterTileCreator : Parcelable.Creator<LetterTile> {
    override fun newArray(size: Int): Array<LetterTile?> {
        return arrayOfNulls(size)
    }

    /**
     * A missing Url makes the !! throw NullPointerException.
     */
    override fun createFromParcel(parcel: Parcel): LetterTile =
        LetterTile(url = parcel.readParcelable(Url::class.java.classLoader)!!)
}
