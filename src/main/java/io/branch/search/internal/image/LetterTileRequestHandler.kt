/*
 * Lets Picasso draw contact letter tiles instead of fetching images. buildUri encodes a name and
 * an optional lookup key into a bncLetterTileDrawable URI, and canHandleRequest claims requests
 * with that scheme. load draws an AvatarDrawable into a bitmap and reports it as loaded from
 * memory.
 */
package io.branch.search.internal.image

import android.content.res.Resources
import android.net.Uri
import com.squareup.picasso3.RequestHandler.Result.Bitmap as BitmapResult
import com.squareup.picasso3.Request
import com.squareup.picasso3.Picasso.LoadedFrom
import com.squareup.picasso3.RequestHandler
import com.squareup.picasso3.RequestHandler.Callback
import com.squareup.picasso3.Picasso

internal class LetterTileRequestHandler(private val resources: Resources) : RequestHandler() {
    public companion object {
        public fun buildUri(name: String, lookupKey: String?): Uri {
            // Authority and path are empty, and all data travels in query parameters, which load
            // reads back by the same names.
            val builder = Uri.Builder().scheme("bncLetterTileDrawable").authority("").path("")
                .appendQueryParameter("name", name)

            if (lookupKey != null) {
                builder.appendQueryParameter("lookupKey", lookupKey)
            }

            return builder.build()
        }

        /** The letter tile of the contact [name] whose lookup key is [id]. */
        public fun createUri(name: String, id: String?): Uri = buildUri(name, id)
    }

    override fun canHandleRequest(data: Request): Boolean {
        return data.uri?.scheme == "bncLetterTileDrawable"
    }

    override fun load(picasso: Picasso, request: Request, callback: Callback) {
        val avatar = AvatarDrawable(resources)
        val uri = request.uri
        // With a null URI, setLabel is never called, but a tile is still drawn and returned. A
        // missing name parameter passes null as the name.
        uri?.let {
            // Without a lookup key the name itself is used.
            it.getQueryParameter("name").let { name ->
                avatar.setLabel(name, it.getQueryParameter("lookupKey") ?: name)
            }
        }
        avatar.setSizeRatio(0.667f)

        // The tile is always square at 24 dp converted to pixels, whatever size the request asks
        // for.
        val sizePixels = AvatarUtils.dpToPx(resources, 24)
        val bitmap = AvatarUtils.createBitmap(avatar, sizePixels, sizePixels)

        // Reported as MEMORY because nothing is read from disk or network.
        callback.onSuccess(BitmapResult(bitmap, LoadedFrom.MEMORY, 0))
    }
}
