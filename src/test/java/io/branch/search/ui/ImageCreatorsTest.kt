/*
 * The first test writes a url image, whose fallback is a letter tile made from another url, into a
 * Parcel and reads it back, checking the url, the type and the tile's name. The second test
 * displays an icon served by a local ApiServer in an ImageView through ImageLoader. It polls the
 * main looper until the placeholder drawable has been replaced.
 */
package io.branch.search.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.Parcel
import android.widget.ImageView
import apiserver.ApiServer
import io.branch.search.internal.LinkType
import io.branch.search.internal.image.ImageLoader
import io.branch.search.internal.image.ImageRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A result's image crosses from the search process as a parcel: the url image and its letter-tile
 * fallback are rebuilt by their creators.
 */
@RunWith(RobolectricTestRunner::class)
class ImageCreatorsTest {

    @Test
    fun urlImageWithLetterTileFallbackSurvivesTheParcel() {
        // After the round trip the tile's name is expected to read "Notes", which is the url's
        // name parameter.
        val tile = Image.LetterTile.create(Image.Url.create("http://127.0.0.1/tile?name=Notes", LinkType.LOCAL_SEARCH_LINK, null))
        val icon = Image.Url.create("http://127.0.0.1/notes.png", LinkType.LOCAL_SEARCH_LINK, tile)
        val parcel = Parcel.obtain()
        parcel.writeParcelable(icon, 0)
        // The position is rewound to 0 so that reading starts where writing began.
        parcel.setDataPosition(0)

        // Image's class loader is passed so that the stored class name can be resolved to the
        // nested Url type when reading.
        val read = parcel.readParcelable<Image>(Image::class.java.classLoader) as Image.Url
        parcel.recycle()
        assertEquals("http://127.0.0.1/notes.png", read.url)
        assertEquals(LinkType.LOCAL_SEARCH_LINK, read.resultType)
        // The cast fails unless the fallback comes back as a LetterTile.
        assertEquals("Notes", (read.fallback as Image.LetterTile).name)
    }

    @Test
    fun remoteImageReplacesThePlaceholder() {
        val app = RuntimeEnvironment.getApplication()
        val server = ApiServer().start()
        val view = ImageView(app)
        val placeholder = ColorDrawable(Color.GRAY)
        val url = server.baseUrl() + "v1/icon?pkg=org.example.maps"
        ImageLoader.getInstance(app).display(ImageRequest(url, LinkType.LOCAL_SEARCH_LINK), view, placeholder)
        // The image is fetched on the loader's threads and set on the main thread.
        val deadline = System.currentTimeMillis() + 10_000
        // Compares by identity with the placeholder object. Each pass sleeps and then drains the
        // main looper, so a result posted there is applied, and the loop gives up after 10 s.
        while (view.drawable === placeholder && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        server.stop()
        // assertNotSame checks identity, so any drawable other than the placeholder object passes.
        assertNotSame(placeholder, view.drawable)
    }
}
