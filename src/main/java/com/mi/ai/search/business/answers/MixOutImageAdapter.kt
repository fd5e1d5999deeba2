package com.mi.ai.search.business.answers

import adapter.AdapterViewHolder
import adapter.BaseMultiItemAdapter
import analytics.AnalyticsTracker
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import entity.MixOutData2
import imageoptions.ImageRequestOptions
import java.util.LinkedHashMap

/**
 * Grid adapter for the mixout page. View type 0 is an image and 1 is a video.
 */
internal class MixOutImageAdapter(
    val activity: AlteFenMixoutActivity,
    val extras: Bundle?
) : BaseMultiItemAdapter<MixOutData2>(activity) {
    init {
        addItemType(0, R.layout.answers_mixout_grid_item_image)
        addItemType(1, R.layout.answers_mixout_grid_item_video)
    }

    // item_type 0 = image, 1 = video
    override fun convert(helper: AdapterViewHolder, item: MixOutData2?) {
        val item = item
        when (helper.itemViewType) {
            0 -> {
                val imageView = helper.getView<ImageView>(R.id.image_view)
                val layoutParams = imageView.layoutParams
                val width = activity.resources.displayMetrics.widthPixels
                // 12dp converted to pixels with rounding, e.g. density 2.75 gives (33 +
                // 0.5).toInt() = 33.
                val padding = (12.0f * activity.resources.displayMetrics.density + 0.5f).toInt()
                // A null item falls back to half the width left after three gaps, e.g. (1080 - 33
                // * 3) / 2 = 490 px.
                layoutParams.height = if (item != null) {
                    item.imageHeight
                } else {
                    (width - padding * 3) / 2
                }
                // Uses the drawable already loaded for this item instead of loading by URL.
                imageView.setImageDrawable(item?.imageDrawable)
                helper.itemView.setOnClickListener(MixOutItemClickListener(this, item, 0))
            }
            1 -> {
                val imageView = helper.getView<ImageView>(R.id.image_view)
                val textViewObj = helper.getView<TextView>(R.id.video_time)
                val textViewObj2 = helper.getView<TextView>(R.id.video_desc)
                Glide.with(activity)
                    .load(item?.thumb)
                    .apply(ImageRequestOptions())
                    .into(imageView)
                textViewObj.text = item?.vLength
                textViewObj2.text = item?.vTitle
                helper.itemView.setOnClickListener(MixOutItemClickListener(this, item, 1))
            }
        }
    }

    /**
     * Nothing is reported when extras is null. A key without a string value becomes the text
     * "null". object_type and page_from "2" overwrite any extras of the same name.
     */
    fun reportMediaClick(type: Int) {
        if (extras != null) {
            val keys = extras.keySet()
            val map = LinkedHashMap<String, String>()
            for (key in keys) {
                map[key] = "${extras.getString(key)}"
            }
            val mutableMap = map.toMutableMap()
            mutableMap["object_type"] = type.toString()
            mutableMap["page_from"] = "2"
            AnalyticsTracker.trackEvent("result_media_click", mutableMap)
        }
    }
}
