/*
 * Handles a tap on a grid cell. It first reports the click through the adapter, then opens either
 * an image viewer over all items or a detail screen for one video.
 */
package com.mi.ai.search.business.answers

import android.content.Intent
import android.view.View
import entity.MixOutItem
import app.adapter.extras.AppHelper

class MixOutItemClickListener(
    val adapter: MixOutImageAdapter,
    val item: MixOutItem?,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        val item = item
        val adapter = adapter
        when (kind) {
            0 -> {
                adapter.reportMediaClick(1)
                // Builds parallel lists over every adapter item, with null entries as empty
                // strings, so the viewer can page through all the cells.
                val thumbs = ArrayList(adapter.data.map { it?.thumb ?: "" })
                val icons = ArrayList(adapter.data.map { it?.icon ?: "" })
                val indexOf = if (item != null && adapter.data.isNotEmpty()) {
                    // indexOf finds the first equal item, and the result is -1 when the item is
                    // absent or null.
                    adapter.data.indexOf(item)
                } else {
                    -1
                }
                AppHelper.startImageDetailWithIcons(adapter.activity, thumbs, icons, indexOf)
            }

            else -> {
                // Any kind other than 0 is treated as a video: it reports 2 and opens the detail
                // screen with the item's id and type.
                adapter.reportMediaClick(2)
                val context = adapter.activity
                val intent = Intent(
                    context,
                    AlteFenMixoutDetailActivity::class.java
                )
                intent.putExtra("video_id", item?.vId)
                intent.putExtra("type", item?.itemType)
                context.startActivity(intent)
            }
        }
    }
}
