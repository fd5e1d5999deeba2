/*
 * Holds one image search result: status, optional title and content, and recognised text pieces.
 */
package com.mi.ai.search.business.imageSearch.model

import com.mi.appfinder.common.annotation.KeepAll

import java.util.ArrayList

@KeepAll
data class ImageSearchContent (
    var status: Int,
    val title: String?,
    var content: String?,
    val textInfoList: ArrayList<TextInfo>?)
