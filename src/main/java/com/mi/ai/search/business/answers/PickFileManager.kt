package com.mi.ai.search.business.answers

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.mi.ai.search.business.answers.bean.FileInfo
import com.mi.ai.search.business.answers.bean.PickFileBean
import model.FileType

/**
 * The files picked for the next question. photoUri is where the camera writes the photo it is
 * asked to take; addImage adds that or another picked image.
 */
class PickFileManager {
    val liveData = MutableLiveData<PickFileBean?>()
    var photoUri: Uri? = null

    fun getFileCount(): Int = liveData.value?.fileList?.size ?: 0

    fun addImage(uri: Uri?) {
        uri ?: return
        val bean = liveData.value ?: PickFileBean(ArrayList(), FileType.IMAGE)
        bean.fileList.add(FileInfo(uri, "image/*", null))
        liveData.value = bean
    }
}
