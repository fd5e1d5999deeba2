/*
 * Binds a grid of images and videos. Image cells take a height and a drawable already stored on
 * each item, so they load nothing here. Video cells load their thumbnail through Glide and show
 * the length and title. Clicks go to MixOutItemClickListener, which calls reportMediaClick to send
 * an event built from the extras Bundle.
 */
package com.mi.ai.search.business.answers

import app.finder.base.ItemViewHolder
import adapter.BaseMultiItemAdapter
import analytics.AnalyticsTracker
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import entity.MixOutItem
import com.bumptech.glide.request.RequestOptions
import java.util.LinkedHashMap

class MixOutImageAdapter(
    val activity: AlteFenMixoutActivity,
    val extras: Bundle?
) : BaseMultiItemAdapter<MixOutItem?>(activity) {
    init {
        addItemType(0, R.layout.answers_mixout_grid_item_image)
        addItemType(1, R.layout.answers_mixout_grid_item_video)
    }

    // item_type 0 = image, 1 = video
    override fun convert(helper: ItemViewHolder, item: MixOutItem?) {
        val item = item
        when (helper.itemViewType) {
            0 -> {
                val imageView = (helper.getView(R.id.image_view) as ImageView)
                val layoutParams = imageView.layoutParams
                val width = activity.resources.displayMetrics.widthPixels
                // 12 dp in pixels, rounded to the nearest whole pixel.
                val padding = (12.0f * activity.resources.displayMetrics.density + 0.5f).toInt()
                layoutParams.height = if (item != null) {
                    item.imageHeight
                } else {
                    (width - padding * 3) / 2
                }
                // A null drawable clears the image, so a recycled cell does not show an old
                // picture.
                imageView.setImageDrawable(item?.imageDrawable)
                helper.itemView.setOnClickListener(MixOutItemClickListener(this, item, 0))
            }
            1 -> {
                val imageView = (helper.getView(R.id.image_view) as ImageView)
                val textViewObj = (helper.getView(R.id.video_time) as TextView)
                val textViewObj2 = (helper.getView(R.id.video_desc) as TextView)
                Glide.with(activity)
                    .load(item?.thumb)
                    .apply(RequestOptions())
                    .into(imageView)
                textViewObj.text = item?.vLength
                textViewObj2.text = item?.vTitle
                helper.itemView.setOnClickListener(MixOutItemClickListener(this, item, 1))
            }
        }
    }

    fun reportMediaClick(type: Int) {
        // Without extras, no event is sent.
        if (extras != null) {
            val keys = extras.keySet()
            val map = LinkedHashMap<String, String>()
            for (key in keys) {
                // Bundle.getString returns null for missing or non-string values, and the template
                // writes that as "null".
                map[key] = "${extras.getString(key)}"
            }
            val mutableMap = map.toMutableMap()
            mutableMap["object_type"] = type.toString()
            // 2 marks clicks from this grid.
            mutableMap["page_from"] = "2"
            AnalyticsTracker.trackEvent("result_media_click", mutableMap)
        }
    }
}
