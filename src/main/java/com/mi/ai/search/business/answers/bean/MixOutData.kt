package com.mi.ai.search.business.answers.bean

import android.os.Bundle
import com.mi.appfinder.common.annotation.KeepAll
import entity.MixOutItem

/**
 * The images and videos the answer server mixes out beside an answer ("multimodalInfo"), with the
 * answer's intent and the tracking values the media clicks report.
 */
@KeepAll
class MixOutData(
    var imageInfoList: List<MixOutImageInfo>? = null,
    var videoInfoList: List<MixOutItem>? = null,
    var multimodalErrorCode: Int = 0,
    var intent: String? = null
) {
    @Transient
    var extendsTrackMap: Bundle? = null

    fun isNotEmpty(): Boolean = !imageInfoList.isNullOrEmpty() || !videoInfoList.isNullOrEmpty()

    /** Gives each image the icon of the webpage it comes from. */
    fun updateImageInfo(webpageInfoList: List<WebpageInfo>) {
        imageInfoList?.forEach { image ->
            webpageInfoList.firstOrNull { it.url == image.url }?.let { image.icon = it.icon }
        }
    }

    fun updateExtendsTrack(answerType: String?, outputChannel: String?, fromSource: String?) {
        extendsTrackMap = Bundle().apply {
            putString("type", answerType)
            putString("output_channel", outputChannel)
            putString("from", fromSource)
        }
    }

    /** The images, then the videos, then the navigation tile over all of them. */
    fun assembleMixedList(): List<MixOutItem?> {
        val list = ArrayList<MixOutItem>()
        imageInfoList?.let { list.addAll(it) }
        videoInfoList?.let { list.addAll(it) }
        if (list.isEmpty()) {
            return list
        }
        return list + MixOutMore(ArrayList(list))
    }
}
