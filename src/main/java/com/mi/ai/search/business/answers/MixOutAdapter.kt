/*
 * Binds the media strip of an answer: image and video thumbnails, plus a navigation cell with up
 * to three source icons. Each row gets a click listener that carries this adapter and the row's
 * kind. mixOutData has to be set for clicks to be reported, because reportMediaClick reads its
 * tracking map and intent; while it is null, no event is sent.
 */
package com.mi.ai.search.business.answers

import app.finder.base.ItemViewHolder
import adapter.BaseMultiItemAdapter
import analytics.AnalyticsTracker
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.mi.ai.search.business.answers.bean.MixOutData
import com.mi.ai.search.business.answers.bean.MixOutMore
import entity.MixOutItem
import com.bumptech.glide.request.RequestOptions
import app.ui.util.UiUtils

internal class MixOutAdapter(
    context: Context,
    @JvmField
    val listener: PickFileObserver
) :
    BaseMultiItemAdapter<MixOutItem?>(context) {
    /**
     * Holds the tracking extras and intent used in click reports; null turns reporting off.
     */
    var mixOutData: MixOutData? = null

    init {
        // These type ids must match the item types of the list and the branches in convert.
        addItemType(0, R.layout.answers_mixout_item_image)
        addItemType(1, R.layout.answers_mixout_item_video)
        addItemType(2, R.layout.answers_mixout_item_navigation)
    }

    // item_type 0 = image, 1 = video, 2 = navigation
    override fun convert(helper: ItemViewHolder, item: MixOutItem?) {
        val item = item
        when (helper.itemViewType) {
            0 -> {
                UiUtils.loadImageWithDefault(
                    context,
                    item?.thumb.orEmpty(),
                    (helper.getView(R.id.image_view) as View) as ImageView
                )
                // The last argument tells the listener which media kind was tapped: 0 for image, 1
                // for video.
                helper.itemView.setOnClickListener(MixOutClickListener(this, item, 0))
            }
            1 -> {
                UiUtils.loadImageWithDefault(
                    context,
                    item?.thumb.orEmpty(),
                    (helper.getView(R.id.image_view) as View) as ImageView
                )
                (helper.getView(R.id.video_time) as TextView).text =
                    item?.vLength
                helper.itemView.setOnClickListener(MixOutClickListener(this, item, 1))
            }
            2 -> {
                val helper = helper
                val imageDefault = context
                val mixOutIcon1 = (helper.getView(R.id.mix_out_icon_1) as ImageView)
                val mixOutIcon2 = (helper.getView(R.id.mix_out_icon_2) as ImageView)
                val mixOutIcon3 = (helper.getView(R.id.mix_out_icon_3) as ImageView)
                // Stays null unless the item is a MixOutMore, and in that case no icon is loaded.
                var list: List<String?>? = null
                if (item is MixOutMore) {
                    list = item.collectValues { it.icon }
                }
                // Icons are 32 dp squares, and the second and third icons get 8 dp rounded
                // corners.
                val size = UiUtils.dpToPx(32)
                if (list != null) {
                    val valSize = list.size
                    // Each slot loads only when the list is long enough. For example, two icons
                    // fill slots 1 and 2 and leave slot 3 untouched.
                    if (valSize > 2) {
                        UiUtils.loadImageRounded(
                            imageDefault,
                            list[2].orEmpty(),
                            mixOutIcon3,
                            UiUtils.dpToPx(8),
                            size,
                            size
                        )
                    }
                    if (valSize > 1) {
                        UiUtils.loadImageRounded(
                            imageDefault,
                            list[1].orEmpty(),
                            mixOutIcon2,
                            UiUtils.dpToPx(8),
                            size,
                            size
                        )
                    }
                    if (valSize > 0) {
                        // The first icon goes straight to Glide without rounded corners, sized
                        // through override.
                        Glide.with(imageDefault)
                            .load(list[0])
                            .apply(
                                RequestOptions().override(size, size).placeholder(0)
                                    .error(0)
                            ).into(mixOutIcon1)
                    }
                }
                // The navigation cell uses a separate action listener with code 1.
                helper.itemView.setOnClickListener(AnswerActionListener(this, 1))
            }
        }
    }

    /**
     * Builds the click event from the tracking map of mixOutData plus three fixed fields.
     */
    fun reportMediaClick(type: Int) {
        // runCatching swallows any exception, so a bad tracking map cannot break the click.
        runCatching {
            val data = mixOutData
            if (data != null) {
                val extendsTrackMap = data.extendsTrackMap
                if (extendsTrackMap != null) {
                    val keys = extendsTrackMap.keySet()
                    val map = mutableMapOf<String?, String?>()
                    for (key in keys) {
                        // The string template turns a null value into the text "null" rather than
                        // dropping the key.
                        map[key] = "${extendsTrackMap.getString(key)}"
                    }
                    val mutableMap = map.toMutableMap()
                    mutableMap["object_type"] = type.toString()
                    // page_from 1 marks clicks from this strip; MixOutImageAdapter sends 2.
                    mutableMap["page_from"] = "1"
                    mutableMap["ai_answer_intent"] =
                        this.mixOutData.let { it?.intent?.toString() ?: "" }
                    AnalyticsTracker.trackEvent("result_media_click", mutableMap)
                }
            }
        }
    }
}
