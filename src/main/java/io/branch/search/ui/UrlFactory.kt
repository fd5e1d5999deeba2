package io.branch.search.ui

import io.branch.search.internal.LinkType

internal object UrlFactory {
    /**
     * The image is optional; null is passed on to Image.Url unchanged.
     */
    fun createUrl(
        url: String,
        resultType: LinkType,
        image: Image?
    ) = Image.Url(
        url,
        resultType,
        image
    )
}
