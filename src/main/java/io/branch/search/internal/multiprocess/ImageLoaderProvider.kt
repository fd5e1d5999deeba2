package io.branch.search.internal.multiprocess

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import io.branch.search.internal.LinkType
import io.branch.search.internal.image.ImageDownloader
import io.branch.search.internal.image.ImageRequest
import io.branch.search.internal.runBlocking
import io.branch.search.internal.util.AppContextHelper
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/**
 * Serves the images of the SDK's results in its background process: an icon uri
 * ([AppContextHelper.createImageLoaderContentUri]) names an image url and its result type; the
 * image, downloaded through [ImageDownloader], is returned as a file to read.
 */
internal class ImageLoaderProvider : ContentProvider() {
    private lateinit var contextDelegate: AppContextHelper
    private lateinit var iconUriMatcher: UriRouter

    override fun onCreate(): Boolean {
        contextDelegate = AppContextHelper(context!!)
        iconUriMatcher = UriRouter.IconRouter(contextDelegate.getImageLoaderAuthority())
        return true
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        if (iconUriMatcher.route(uri) != BaseRoute.IconRoute) throw FileNotFoundException("Unknown content URI: $uri")
        val request = ImageRequest(getQueryParam(uri, "url")!!, LinkType.valueOf(getQueryParam(uri, "type")!!))
        val sdk = runBlocking(contextDelegate, 5000)
        val downloader = ImageDownloader.getOrCreate(contextDelegate, sdk.logger, sdk.eventLogger, sdk.networkClient, sdk.database)
        // Written whole to a file of its own before the caller reads it; the open descriptor keeps
        // the deleted file readable.
        val file = File.createTempFile("icon", null, context!!.cacheDir)
        try {
            file.outputStream().use { downloader.writeImage(request, it) }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        } catch (e: IOException) {
            // The one failure that openFile hands back to the caller; a failed download is no image.
            throw FileNotFoundException("No image for $uri: ${e.message}")
        } finally {
            file.delete()
        }
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0

    override fun getType(uri: Uri): String? = null
}
