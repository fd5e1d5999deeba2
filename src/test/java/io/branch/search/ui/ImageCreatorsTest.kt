package io.branch.search.ui

import android.os.Parcel
import io.branch.search.internal.LinkType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A result's image crosses from the search process as a parcel: the url image and its letter-tile
 * fallback are rebuilt by their creators.
 */
@RunWith(RobolectricTestRunner::class)
class ImageCreatorsTest {

    @Test
    fun urlImageWithLetterTileFallbackSurvivesTheParcel() {
        val tile = Image.LetterTile.create(Image.Url.create("http://127.0.0.1/tile?name=Notes", LinkType.LOCAL_SEARCH_LINK, null))
        val icon = Image.Url.create("http://127.0.0.1/notes.png", LinkType.LOCAL_SEARCH_LINK, tile)
        val parcel = Parcel.obtain()
        parcel.writeParcelable(icon, 0)
        parcel.setDataPosition(0)

        val read = parcel.readParcelable<Image>(Image::class.java.classLoader) as Image.Url
        parcel.recycle()
        assertEquals("http://127.0.0.1/notes.png", read.url)
        assertEquals(LinkType.LOCAL_SEARCH_LINK, read.resultType)
        assertEquals("Notes", (read.fallback as Image.LetterTile).name)
    }
}
