/*
 * Turns an Image.Url into an Image.AndroidResource. It parses the Url string as a Uri, takes the
 * Uri's authority and resolves the resource id through ImageUriResolver.
 */
package io.branch.search.ui

import android.content.Context
import android.net.Uri
import io.branch.search.internal.image.ImageUriResolver
import io.branch.search.ui.Image.AndroidResource
import io.branch.search.ui.Image.Url

internal object AndroidResourceFactory {
    fun createAndroidResource(
        context: Context,
        url: Url
    ): AndroidResource {
        val parsedUri = Uri.parse(url.url)!!
        // A Uri with no authority, such as a bare path, makes the !! throw.
        val uriAuthority = parsedUri.authority!!
        val resourceId = ImageUriResolver.resolveResourceId(context, parsedUri)
        return AndroidResource(url, uriAuthority, resourceId)
    }
}
