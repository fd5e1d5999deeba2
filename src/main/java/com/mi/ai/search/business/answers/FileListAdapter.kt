/*
 * Binds picked files in a multi-type list. Types 1 and 10 share the image layout, with 10 drawn as
 * a placeholder. Type 2 is a document card whose colour and label come from its mime type. Every
 * row hands its clicks to SearchClickListener or FileClickListener, together with this adapter,
 * the item and a code that tells the row and action apart.
 */
package com.mi.ai.search.business.answers

import app.finder.base.ItemViewHolder
import adapter.BaseMultiItemAdapter
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.mi.ai.search.business.answers.bean.FileInfo
import app.finder.adapter.SearchClickListener

class FileListAdapter(context: Context, @JvmField val listener: FileActionListener, val editable: Boolean) : BaseMultiItemAdapter<FileInfo>(context) {

    /**
     * The value is read from the corner-radius dimension and used only as the RoundedCorners
     * radius for thumbnails.
     */
    val thumbnailSize = context.resources.getDimensionPixelSize(R.dimen.detail_image_corner_radius)

    init {
        addItemType(1, R.layout.item_answers_question_image)
        addItemType(2, R.layout.item_answers_question_doc)
        addItemType(10, R.layout.item_answers_question_image)
    }

    override fun convert(holder: ItemViewHolder, item: FileInfo?) {
        val itemType = holder?.itemViewType
        val isEditable = this.editable
        when(itemType) {
            10, 1 -> {
                val view = holder!!.itemView
                // A placeholder is detected from the item's own itemType, while the indicator
                // check further down uses the holder's view type; both rely on 10.
                val isPlaceholder = item?.itemType == 10
                view.findViewById<ImageView>(R.id.image)?.let {
                    if (isPlaceholder) {
                        it.setImageResource(R.drawable.icon_search_image_placeholder)
                        // Clearing the foreground keeps a recycled view from keeping the overlay
                        // of a real image.
                        it.foreground = null
                    } else {
                        it.foreground = it.context.getDrawable(R.drawable.detail_image_foreground)
                        // The uri is converted to a string first, so a missing uri passes null to
                        // load.
                        Glide.with(it.context).load(item?.uri?.toString()).apply(
                            RequestOptions()
                                .transform(MultiTransformation(CenterCrop(), RoundedCorners(thumbnailSize)))
                                .placeholder(0).error(0)
                        ).into(it)
                    }
                    it.setOnClickListener(SearchClickListener(this, it, item, 8))
                }
                view.findViewById<View>(R.id.remove)?.let {
                    // Remove is hidden for placeholders and whenever editable is true; it shows
                    // only on real images while editable is false.
                    it.visibility = if(isPlaceholder || isEditable) View.GONE else View.VISIBLE
                    // Code 0 marks removal from an image row; the document row uses 1.
                    it.setOnClickListener(FileClickListener(this, item, 0))
                }
                val loadingIndicator = view.findViewById<FrameLayout>(R.id.loading_indicator)
                // The indicator shows only for a failed load on a non-placeholder row; any other
                // row, a recycled one too, hides it.
                if (item?.isLoadSuccess == false && holder.itemViewType != 10) {
                    loadingIndicator!!.visibility = View.VISIBLE
                } else {
                    loadingIndicator?.visibility = View.GONE
                }
            }
            2 -> {
                val view = holder!!.itemView
                view.findViewById<FrameLayout>(R.id.icon_wrapper)?.let {
                    // The first substring match wins, so a mime type containing more than one
                    // keyword takes the earliest branch. 0 means no match, and then any tint is
                    // cleared.
                    val iconColor = when {
                        // For example, "application/pdf" takes the pdf colour and "video/mp4" the
                        // video colour, while "image/png" matches nothing and clears the tint.
                        item?.mimeType?.let {
                            it.contains("pdf") } == true -> { it.context.getColor(R.color.search_bg_pdf) }
                        item?.mimeType?.let {
                            it.contains("text") } == true -> { it.context.getColor(R.color.search_bg_text) }
                        item?.mimeType?.let {
                            it.contains("video") } == true -> { it.context.getColor(R.color.search_bg_video) }
                        item?.mimeType?.let {
                            it.contains("audio") } == true -> { it.context.getColor(R.color.search_bg_audio) }
                        else -> 0
                    }
                    // the tint goes on the whole item's background
                    if (iconColor != 0) { view.background.mutate().setTint(iconColor) } else { view.background?.mutate()?.setTintList(null) }
                    it.setOnClickListener(SearchClickListener(this, it, item, 9))
                }
                view.findViewById<TextView>(R.id.type)?.let {
                    // The labels follow the same order as the colours, and when nothing matches or
                    // the item is null the text is left as it was.
                    item?.let { fileInfo ->
                        when {
                            fileInfo.mimeType?.let {
                                it.contains("pdf") } == true -> { it.text = "PDF" }
                            fileInfo.mimeType?.let {
                                it.contains("text") } == true -> { it.text = "TXT" }
                            fileInfo.mimeType?.let {
                                it.contains("video") } == true -> { it.text = "Video" }
                            fileInfo.mimeType?.let {
                                it.contains("audio") } == true -> { it.text = "Audio" }
                        }
                    }
                }
                view.findViewById<TextView>(R.id.filename)?.let {
                    if (item?.fileName != null && item.fileName!!.isNotEmpty()) {
                        it.text = item.fileName
                        it.visibility = View.VISIBLE
                    } else {
                        // INVISIBLE keeps the name's space in the layout, so a card without a name
                        // keeps its height.
                        it.visibility = View.INVISIBLE
                    }
                }
                view.findViewById<View>(R.id.remove)?.let {
                    it.visibility = if(isEditable) View.GONE else View.VISIBLE
                    // Here remove depends only on editable, since document rows have no
                    // placeholder.
                    it.setOnClickListener(FileClickListener(this, item, 1))
                }
            }
        }
    }
}
