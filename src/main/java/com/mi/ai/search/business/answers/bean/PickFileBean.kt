package com.mi.ai.search.business.answers.bean

import com.mi.appfinder.common.annotation.KeepAll
import model.FileType

/**
 * The files picked for one question, all of one kind.
 */
@KeepAll
data class PickFileBean(
    val fileList: MutableList<FileInfo>,
    val fileType: FileType?
)
