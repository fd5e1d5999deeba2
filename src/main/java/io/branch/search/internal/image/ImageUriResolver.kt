package io.branch.search.internal.image

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.core.content.res.ResourcesCompat
import com.squareup.picasso3.Picasso
import com.squareup.picasso3.Request
import com.squareup.picasso3.RequestHandler
import java.io.IOException

/**
 * Reads android resource uris: "android.resource://package/id" or
 * "android.resource://package/type/name". As the image loader's handler of those uris it draws
 * the resource, whatever kind of drawable it is (adaptive and vector icons too), into a bitmap of
 * [width] by [height] pixels, or of the drawable's own size where they are 0.
 */
internal class ImageUriResolver(
    private val context: Context,
    private val width: Int,
    private val height: Int
) : RequestHandler() {

    override fun canHandleRequest(data: Request): Boolean =
        data.uri?.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE

    override fun load(picasso: Picasso, request: Request, callback: Callback) {
        val uri = request.uri ?: return callback.onError(IOException("No uri"))
        val drawable = try {
            val resources = context.packageManager.getResourcesForApplication(uri.authority.orEmpty())
            ResourcesCompat.getDrawable(resources, resolveResourceId(context, uri), null)
        } catch (e: Exception) {
            return callback.onError(e)
        } ?: return callback.onError(IOException("No drawable for $uri"))
        val bitmap = AvatarUtils.createBitmap(
            drawable,
            if (width > 0) width else drawable.intrinsicWidth.coerceAtLeast(1),
            if (height > 0) height else drawable.intrinsicHeight.coerceAtLeast(1)
        )
        callback.onSuccess(Result.Bitmap(bitmap, Picasso.LoadedFrom.DISK, 0))
    }

    companion object {
        /**
         * The id of the resource a uri names, 0 when it names none.
         */
        @JvmStatic
        fun resolveResourceId(context: Context, uri: Uri): Int {
            val segments = uri.pathSegments
            return when (segments.size) {
                1 -> segments[0].toIntOrNull() ?: 0
                2 -> {
                    val pkg = uri.authority ?: return 0
                    context.packageManager.getResourcesForApplication(pkg).getIdentifier(segments[1], segments[0], pkg)
                }
                else -> 0
            }
        }

        /**
         * A type/name resource uri rewritten to its id form, so every uri of one resource loads
         * alike; null when the uri needs no rewriting.
         */
        @JvmStatic
        fun resolve(uri: Uri, context: Context? = null): Uri? {
            if (uri.scheme != ContentResolver.SCHEME_ANDROID_RESOURCE || uri.pathSegments.size != 2 || context == null) {
                return null
            }
            val id = resolveResourceId(context, uri)
            return if (id == 0) null else uri.buildUpon().path(id.toString()).build()
        }
    }
}
