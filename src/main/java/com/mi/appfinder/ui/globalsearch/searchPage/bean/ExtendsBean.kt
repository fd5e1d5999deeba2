package com.mi.appfinder.ui.globalsearch.searchPage.bean

import android.net.Uri

/**
 * One local file or settings row: the intent that opens it, its (highlighted) text, its path, the
 * index of the query in its name (the sort order), and the content URI and MIME type a file opens with.
 */
class ExtendsBean(
    val intent: String?,
    val content: CharSequence?,
    val path: String,
    val index: Int,
    val uri: Uri?,
    val mimeType: String?
) : Comparable<ExtendsBean> {
    /** Files whose name holds the query nearer its start come first. */
    override fun compareTo(other: ExtendsBean): Int = index.compareTo(other.index)
}
