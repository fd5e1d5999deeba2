package io.branch.search.internal.image

import android.content.ContentResolver
import android.content.Context
import android.net.Uri

/**
 * Reads android resource uris: "android.resource://package/id" or
 * "android.resource://package/type/name".
 */
internal class ImageUriResolver {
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
