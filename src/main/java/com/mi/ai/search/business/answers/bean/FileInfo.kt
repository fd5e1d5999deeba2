package com.mi.ai.search.business.answers.bean

import android.net.Uri
import com.mi.appfinder.common.annotation.KeepAll
import items.ListItem

/**
 * One picked file; uploadId is the server's file uri once the upload is done. Images show as
 * item type 1, other files as type 2.
 */
@KeepAll
data class FileInfo(
    val uri: Uri?,
    val mimeType: String?,
    var uploadId: String?,
    val fileName: String? = null,
    val fileSize: String? = null
) : ListItem {
    var isLoadSuccess: Boolean = true

    override fun getItemType(): Int = if (mimeType?.startsWith("image") == true) 1 else 2
}
