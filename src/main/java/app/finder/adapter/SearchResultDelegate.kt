/*
 * Binds LocalRagResult entries, wrapped in ListItem rows, into item views, with viewType choosing
 * between two layouts. viewType 0 draws a media thumbnail with an optional video badge. Any other
 * value draws a title, a second line, a date or metadata line and an icon, each chosen by the
 * entry's resultType. Each bind attaches a click listener that holds this delegate, so the
 * listener reads source, showPreview, dataList and getSourcePackage when the click happens.
 * viewType also changes equality, and cornerRadius is computed once at construction for icon
 * loading.
 */
package app.finder.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.finder.dispatch.SearchSource
import app.finder.json.MultiImageHolder
import app.overlay.SearchUtils
import app.search.ImageUtils
import app.util7.AppUtils
import app.finder.model.ListItem
import nlp.guide.LocalRagResult
import app.finder.base.AdapterBase
import app.finder.base.ItemViewHolder
import model.AppFinderContainer

/**
 * searchableItem is read only by getSourcePackage, and only for APP sources. ResultClickListener2
 * reads source and showPreview back in mode 0.
 */
class SearchResultDelegate(
    context: Context,
    val searchableItem: AppFinderContainer,
    val source: SearchSource,
    val showPreview: Boolean,
    val viewType: Int
) : AdapterBase(context) {

    /**
     * item must be a ListItem whose entry is a LocalRagResult; any other type throws
     * ClassCastException. holder may be null, and most view updates are then skipped through safe
     * calls.
     */
    override fun bindItem(holder: ItemViewHolder?, item: Any?) {
        when (viewType) {
            0 -> {
                val listItem = item as ListItem
                val data = listItem.entry
                val entry = data as LocalRagResult
                val video = holder?.getView(R.id.video_icon) as AppCompatImageView?
                val videoDuration = holder?.getView(R.id.video_duration) as AppCompatTextView?
                val mimeType = entry.mimeType
                // When mimeType is null, neither branch runs and the badge views are left as they
                // are. The video/ prefix check is case-sensitive: video/mp4 shows the badge with
                // the formatted duration, while image/jpeg hides it and clears the duration text.
                if (mimeType != null) {
                    if (mimeType.startsWith("video/", false)) {
                        video?.setVisibility(View.VISIBLE)
                        val duration = AppUtils.formatDuration(entry.duration)
                        videoDuration?.text = duration
                        video?.contentDescription = context.getString(R.string.description_video)
                    } else {
                        video?.setVisibility(View.GONE)
                        videoDuration?.text = ""
                    }
                }
                if (holder != null) {
                    (holder.getView(R.id.image) as AppCompatImageView?)
                        ?.let { imageView ->
                            imageView.contentDescription = holder.itemView.context
                                .getString(R.string.description_image)
                            // Loads icon1 into the thumbnail with a placeholder and a corner
                            // radius of 5 dp, converted to pixels with the image view's context.
                            ImageUtils.loadImage(
                                entry.icon1,
                                imageView,
                                R.drawable.image_placeholder,
                                app.dispatch2.AppUtils.dpToPx(5, imageView.context)
                            )
                        }
                }
                // Mode 0 of ResultClickListener2 expects exactly this argument order: the
                // delegate, the link string, the result and the row.
                holder?.itemView?.setOnClickListener(
                    ResultClickListener2(this, entry.link, entry, listItem, 0)
                )
            }
            else -> {
                val listItem = item as ListItem
                val data = listItem.entry
                val entry = data as LocalRagResult
                val resultType = entry.resultType
                // The CharSequence variants are preferred over the plain strings, so any styling
                // they carry is kept. description falls back from text2OfCharSequence to text2 and
                // then to an empty string, so it is never null.
                val title = entry.text1OfCharSequence ?: entry.text1
                val text2Span = entry.text2OfCharSequence
                val description = if (!text2Span.isNullOrEmpty()) {
                    text2Span
                } else if (!entry.text2.isNullOrEmpty()) {
                    entry.text2
                } else {
                    ""
                }
                val titleView = holder?.getView(R.id.title) as TextView?
                val titleBtwSpan = holder?.getView(R.id.title_btw_span) as TextView?
                when (resultType) {
                    2 -> {
                        // resultType 2 requires both the title and title_btw_span views; if either
                        // is missing, the force-unwraps throw NullPointerException.
                        titleBtwSpan!!.visibility = View.VISIBLE
                        val isTitleEmpty = TextUtils.isEmpty(title)
                        val isDescEmpty = TextUtils.isEmpty(description)
                        // When both title and description are present they fill the two lines.
                        // When only the title is present, the second line shows the untitled_note
                        // string. When only the description is present, it is split into the two
                        // lines below. When both are empty, both lines are cleared.
                        if (isTitleEmpty || isDescEmpty) {
                            if (!isTitleEmpty) {
                                titleView!!.text = title
                                titleBtwSpan!!.setText(R.string.untitled_note)
                            } else if (!isDescEmpty) {
                                if (description.toString()
                                        .split(System.lineSeparator())
                                        .size > 0
                                ) {
                                    // The description is split at the first platform line
                                    // separator. With a separator of \n, Milk\nEggs gives the
                                    // title Milk and the second line Eggs. Without a separator,
                                    // the whole description becomes the title and the second line
                                    // shows untitled_note.
                                    val separatorIndex = description.toString()
                                        .indexOf(System.lineSeparator())
                                    if (separatorIndex == -1) {
                                        titleView!!.text = description
                                        titleBtwSpan!!.setText(R.string.untitled_note)
                                    } else {
                                        titleView!!.text = description.subSequence(0, separatorIndex)
                                        titleBtwSpan!!.text = description.subSequence(
                                            separatorIndex + System.lineSeparator().length,
                                            description.length
                                        )
                                    }
                                } else {
                                    titleView!!.text = description
                                    titleBtwSpan!!.setText(R.string.untitled_note)
                                }
                            } else {
                                titleView!!.text = ""
                                titleBtwSpan!!.text = ""
                            }
                        } else {
                            titleView!!.text = title
                            titleBtwSpan!!.text = description
                        }
                    }
                    else -> {
                        // For every other resultType the title is always set, and the second line
                        // is shown only when description is non-empty.
                        titleView?.text = title
                        if (description.length != 0) {
                            titleBtwSpan?.text = description
                            titleBtwSpan?.visibility = View.VISIBLE
                        } else {
                            titleBtwSpan?.visibility = View.GONE
                        }
                    }
                }
                // Types 8 and 16 put subText in date_time and hide app_data; all other types
                // format timestamp into app_data and hide date_time. textView is assigned in each
                // branch, so it names whichever view was shown, and that view is hidden again when
                // the chosen text is empty.
                val dateTimeView = holder?.getView(R.id.date_time) as TextView?
                val appDataView = holder?.getView(R.id.app_data) as TextView?
                val textView: TextView?
                val dateTime = when (resultType) {
                    8, 16 -> {
                        appDataView?.visibility = View.GONE
                        dateTimeView?.visibility = View.VISIBLE
                        textView = dateTimeView
                        val subText = entry.subText
                        if (subText.isNullOrEmpty()) "" else subText
                    }
                    else -> {
                        appDataView?.visibility = View.VISIBLE
                        dateTimeView?.visibility = View.GONE
                        textView = appDataView
                        entry.timestamp.let { AppUtils.formatDateTime(it) }
                    }
                }
                if (textView != null) {
                    if (!dateTime.isNullOrEmpty()) {
                        textView.text = dateTime
                        textView.visibility = View.VISIBLE
                    } else {
                        textView.visibility = View.GONE
                    }
                }
                (holder?.getView(R.id.icon) as AppCompatImageView?)
                    ?.let { imageView ->
                        when (resultType) {
                            2 -> {
                                // Types 2 and 16 load the icon through data.loadIcon with a fixed
                                // package name. Any exception falls back to a bundled drawable, so
                                // a failed lookup still shows an icon.
                                try {
                                    data.loadIcon(
                                        MultiImageHolder(imageView, 14, 0),
                                        "com.miui.notes"
                                    )
                                } catch (e: Exception) {
                                    imageView.setImageResource(R.drawable.huawei_notes)
                                }
                            }
                            // An empty icon1 sets the default setting icon as the view's
                            // background, not as its image. Otherwise the image is loaded at the
                            // view's current width and height, with the default setting icon
                            // passed as fallback and the 12 dp cornerRadius.
                            4 -> {
                                val defaultIcon = imageView.context
                                    .getDrawable(R.drawable.default_setting_app_icon)
                                if (TextUtils.isEmpty(data.icon1)) {
                                    imageView.background = defaultIcon
                                } else {
                                    ImageUtils.loadImageWithDefaults(
                                        imageView.context,
                                        data.icon1,
                                        imageView,
                                        imageView.width,
                                        imageView.height,
                                        R.drawable.default_setting_app_icon,
                                        imageView.drawable,
                                        R.drawable.default_setting_app_icon,
                                        defaultIcon,
                                        cornerRadius,
                                        null,
                                        null
                                    )
                                }
                            }
                            8 -> {
                                val iconRes = entry.iconRes
                                // A positive iconRes is used directly; a value of 0 or below falls
                                // back to the icon that getFileIconRes picks from text1.
                                if (iconRes > 0) {
                                    imageView.setImageResource(iconRes)
                                } else {
                                    imageView.setImageDrawable(
                                        imageView.context
                                            .getDrawable(AppUtils.getFileIconRes(data.text1))
                                    )
                                }
                            }
                            16 -> {
                                try {
                                    data.loadIcon(
                                        MultiImageHolder(imageView, 14, 0),
                                        "com.android.soundrecorder"
                                    )
                                } catch (e: Exception) {
                                    imageView.setImageResource(R.drawable.ic_voice_note_icon)
                                }
                            }
                            else -> {
                                imageView.setImageResource(R.drawable.ic_default_icon)
                            }
                        }
                    }
                // A null link is passed to the listener as an empty string.
                holder?.itemView?.setOnClickListener(
                    CardClickListener(this, resultType, entry.link.orEmpty(), entry, listItem)
                )
            }
        }
    }

    /**
     * Set during construction, before any bind runs, to 12 dp converted to pixels. Kotlin runs
     * property initializers in declaration order inside the constructor, so its position below
     * bindItem does not matter.
     */
    val cornerRadius: Int = SearchUtils.dpToPx(12f, context)

    /**
     * For viewType 0, any other SearchResultDelegate counts as equal whatever its fields hold.
     * hashCode returns the class hash in that case, so equal delegates also hash alike. Other
     * viewTypes use AdapterBase's equality.
     */
    override fun equals(other: Any?): Boolean {
        return when (viewType) {
            0 -> {
                this === other ||
                    SearchResultDelegate::class.java == other?.javaClass
            }
            else -> super.equals(other)
        }
    }

    override fun hashCode(): Int {
        return when (viewType) {
            0 -> SearchResultDelegate::class.java.hashCode()
            else -> super.hashCode()
        }
    }

    /**
     * APP sources report the component's package name, or an empty string when the component is
     * null. Other sources report the enum name, e.g. FILE for SearchSource.FILE.
     * ResultClickListener2 uses this value as the package key for click logging and for the card
     * insert.
     */
    fun getSourcePackage(): String {
        return when (source) {
            SearchSource.APP -> searchableItem.component?.packageName.orEmpty()
            else -> source.name
        }
    }
}
