package com.mi.appfinder.ui.globalsearch.zeroPage.bean

import com.mi.appfinder.common.annotation.KeepAll

/**
 * A banner of a feed page, by style: an image with its link, or a match with both teams' flags,
 * keys and scores.
 */
@KeepAll
data class Banner(
    val style: Int,
    val img: String?,
    val url: String?,
    val optaEventSlug: String?,
    val t1Flag: String?,
    val t1Key: String?,
    val t1Score: String?,
    val t2Flag: String?,
    val t2Key: String?,
    val t2Score: String?,
) {
    /** The image and the link, under the names the banner pager's binder and click handler read. */
    val imgUrl: String? get() = img
    val landingUrl: String? get() = url
}
