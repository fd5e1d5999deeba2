/*
 * Binds search results from one source into RecyclerView rows and reports clicks on them. Rows use
 * one of three layouts, chosen by item type 41, 42 or 43. submitList computes a diff and then
 * swaps in the new items. From the first item of a type 42 or 43 list it also sets the cover size
 * and image scaling that bindItem applies to every game or media row bound later. bindItem fills
 * in text, icons, action buttons, badges, price and duration, and attaches click listeners and
 * impression tracking. reportClick sends one click to several reporters, using bestMatch to choose
 * between a best-match key and the source's own name.
 */
package app.finder.adapter

import android.content.Context
import android.graphics.Bitmap
import android.telephony.PhoneNumberUtils
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.DiffUtil
import app.cache.base.ClickTrackerHolder
import app.cache.base.BResultPageClickEvent
import app.cache.base.SearchSourceEddy
import app.finder.base.AdapterBase
import app.finder.holder.ActionClickListener2
import app.tasks.RoundedOutlineProvider
import app.finder.base.ItemViewHolder
import app.finder.callback.ImpressionCallback
import app.contacts.ContactSearchable
import app.finder.dispatch.SearchSource
import app.finder.json.MultiImageHolder
import logging.Logger
import app.finder.model.ListItem
import app.finder.suggest.SuggestionHolder
import app.overlay.SearchUtils
import app.finder3.AppFinderHelper
import app.media.MultiServiceProvider
import app.search.ImageUtils
import app.search.animation.SearchContainerHolder
import app.search.config.SearchRemoteConfig
import app.search2.SearchBarController
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.mi.appfinder.common.bean.FinderContainer
import model.AppFinderContainer
import com.mi.appfinder.searchable.bean.TikTokEntity
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.SearchItemDbManager

/**
 * container and source are public vars that are read again on every bind and click, so changing
 * them affects rows bound or clicked afterwards. When bestMatch is true, best-match keys replace
 * the source name in click reports.
 */
class SearchResultAdapter(context: Context, searchableItem: FinderContainer, searchableSource: SearchSource,
    val bestMatch: Boolean, val compact: Boolean
) : AdapterBase(context) {
    /**
     * The 12dp corner radius converted to pixels once. It is used both for view outlines and for
     * the rounded-corner image transformations.
     */
    private val cornerRadius = SearchUtils.dpToPx(12f, context)
    /**
     * Cover height for media rows. submitList can raise it for the wide_small style, so the
     * starting value is kept in defaultCoverHeight to reset it.
     */
    private var coverHeight = context.resources.getDimensionPixelSize(R.dimen.search_result_game_height)
    private val defaultCoverHeight = coverHeight
    /**
     * Zero means no cover style has been chosen yet, and bindItem then leaves the image's layout
     * params alone.
     */
    private var coverWidth = 0
    /**
     * This field has the same name as ImageView's scaleType property. Inside a view's apply block,
     * an unqualified scaleType means the view's property, so the adapter's value must be read
     * through this@SearchResultAdapter.
     */
    private var scaleType = ImageView.ScaleType.FIT_XY
    /**
     * Stays null until submitList receives a list whose first item is type 42 or 43. While it is
     * null, bindItem uses the simpler loadImage path.
     */
    private var imageLoadOptions: MultiTransformation<Bitmap>? = null
    var container: FinderContainer? = searchableItem
    var source = searchableSource

    /**
     * Cover widths for each coverStyle value, read once from resources and picked by submitList.
     */
    private val narrowWidth =
        context.resources.getDimensionPixelSize(R.dimen.search_result_narrow_width)
    private val wideWidth = context.resources.getDimensionPixelSize(R.dimen.search_result_wide_width)
    private val wideSmallWidth =
        context.resources.getDimensionPixelSize(R.dimen.search_result_wide_small_width)
    private val defaultWidth =
        context.resources.getDimensionPixelSize(R.dimen.search_result_default_width)

    /**
     * Links each item type to the layout inflated for it; bindItem later branches on the same
     * three numbers.
     */
    init {
        addItemType(41, R.layout.item_result)
        addItemType(42, R.layout.result_item_game)
        addItemType(43, R.layout.result_item_media)
    }

    companion object {
        @JvmStatic
        fun getLastSegment(listItem: ListItem): String? {
            val entry = listItem.entry
            var text: CharSequence? = when {
                !entry.text2URL.isNullOrEmpty() -> entry.text2URL
                !entry.text2OfCharSequence.isNullOrEmpty() -> entry.text2OfCharSequence
                !entry.text2.isNullOrEmpty() -> entry.text2
                else -> null
            }

            if (!text.isNullOrEmpty()) {
                val index = text.lastIndexOf("/")
                if (index != -1) {
                    text = text.subSequence(index + 1, text.length).toString()
                }
            }
            return text?.toString()
        }

        @JvmStatic
        fun logEvent(event: String) {
            val from = BResultPageClickEvent.sourceId
            AppFinderHelper.logSearchClick(event, SearchBarController.hintSource)
        }
    }

    /**
     * The item must be a ListItem, or the cast throws. Every view lookup is null-safe, so a layout
     * without a given view just skips that step. Holders are recycled, so each branch sets
     * visibility both ways to avoid keeping state from an earlier row.
     */
    override fun bindItem(viewHolder: ItemViewHolder?, item: Any?) {
        val listItem = item as ListItem
        val needContactInfo = source == SearchSource.CONTACT
        val isScheme = source == SearchSource.WIDGET
        val entry = listItem.entry
        val isSuggestItem = entry is SuggestionHolder
        val isTiktok = entry is TikTokEntity
        (viewHolder?.getView(R.id.title) as TextView?)?.text = entry.text1OfCharSequence ?: entry.text1
        (viewHolder?.getView(R.id.text2) as TextView?)?.apply {
            // The subtitle takes the first non-empty field among the CharSequence text, the URL
            // and the plain text.
            var subtitle: CharSequence? = when {
                !entry.text2OfCharSequence.isNullOrEmpty() -> entry.text2OfCharSequence
                !entry.text2URL.isNullOrEmpty() -> entry.text2URL
                !entry.text2.isNullOrEmpty() -> entry.text2
                else -> null
            }
            // If the subtitle is empty, the view is hidden, but its contentDescription is still
            // set below.
            if (!subtitle.isNullOrEmpty()) {
                if (entry is TikTokEntity) {
                    setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_search_tiktok, 0, 0, 0)
                    compoundDrawablePadding = SearchUtils.dpToPx(4f, context)
                }
                text = subtitle
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
            val data = entry.data
            // The TTS span is applied after text was already assigned, so only contentDescription
            // gets the phone-number speech form. It is applied only when the entry's data is a
            // contacts content URI. A failure is logged, and the plain subtitle is kept.
            if (!TextUtils.isEmpty(subtitle)) {
                if (!TextUtils.isEmpty(data) && data!!.startsWith("content://com.android.contacts/contacts")) {
                    try {
                        subtitle = PhoneNumberUtils.createTtsSpannable(subtitle)
                    } catch (e: Exception) {
                        Logger.error("TelephonyUtils", "getTtsCompatSpannable error", e)
                    }
                }
            }
            contentDescription = subtitle
        }

        (viewHolder?.getView(R.id.instant_button2) as TextView?)?.apply {
            // Shown only for WIDGET results whose actionSupport is 1. The click listener is
            // attached either way.
            visibility = if (isScheme && entry.actionSupport == 1) View.VISIBLE else View.GONE
            setOnClickListener(ActionClickListener2(this@SearchResultAdapter, this, listItem, 6))
        }
        // The whole row is clickable. The listener gets the flags computed above so it can handle
        // suggestions, contact lookups and the other entry kinds.
        viewHolder?.itemView?.let {
            it.setOnClickListener(
                ItemClickListener(
                    this,
                    isSuggestItem,
                    listItem,
                    isTiktok,
                    needContactInfo,
                    viewHolder
                )
            )
        }
        // Only type 41 rows have the action group and the label that the title is anchored to.
        val isCallerId = listItem.type == 41
        if (isCallerId) {
            if (needContactInfo) {
                (viewHolder?.getView(R.id.group_actions) as Group?)?.visibility =
                    View.VISIBLE
                val layout = viewHolder?.itemView as? ConstraintLayout
                layout?.let {
                    // The ConstraintSet ends the title at the send button's start (ConstraintSet
                    // END=7, START=6) so the title does not run under the visible action buttons.
                    ConstraintSet().apply {
                        clone(it)
                        connect(R.id.title, 7, R.id.btn_send, 6)
                        applyTo(it)
                    }
                }

                (viewHolder?.getView(R.id.btn_send) as ImageView?)?.let {
                    // The last argument selects the action: 0 for the send button and 1 for the
                    // call button.
                    it.setOnClickListener(ActionClickListener(this, listItem, viewHolder, it, 0))
                }
                (viewHolder?.getView(R.id.btn_call) as ImageView?)?.let {
                    it.setOnClickListener(ActionClickListener(this, listItem, viewHolder, it, 1))
                }
            } else {
                (viewHolder?.getView(R.id.group_actions) as Group?)?.visibility =
                    View.GONE
                val layout = viewHolder?.itemView as? ConstraintLayout
                layout?.let {
                    // With the actions hidden, the title's end is anchored to the label's start
                    // instead. Both branches rewrite the constraint because a recycled row may
                    // hold the other layout.
                    ConstraintSet().apply {
                        clone(it)
                        connect(R.id.title, 7, R.id.label, 6)
                        applyTo(it)
                    }
                }
            }
        }
        val roundCornerRadius = cornerRadius
        when (viewHolder?.itemViewType) {
            // Icons and the source badge for type 41 rows.
            41 -> {
                (viewHolder?.getView(R.id.icon) as AppCompatImageView?)?.apply {
                    // Clears the old background and image first, because every branch below sets
                    // only one of the two.
                    background = null
                    setImageDrawable(null)
                    when {
                        source == SearchSource.NOTE -> {
                            // Loads the icon for the given package name. If loading throws, a
                            // bundled note drawable is set as the background instead.
                            try {
                                listItem.entry.loadIcon(
                                    MultiImageHolder(this, 14, 0.toByte()),
                                    "com.miui.notes"
                                )
                            } catch (e: Exception) {
                                background =
                                    context.getDrawable(R.drawable.ic_search_video_extension_note)
                            }
                        }

                        source == SearchSource.FILE -> {
                            val text1 = entry.text1
                            // Picks a drawable from the file name's suffix. The check is
                            // case-sensitive, and the first match wins. For example, "report.docx"
                            // fails the "doc" check because it ends in "x", then matches "docx".
                            // "PHOTO.JPG" matches nothing and gets the default icon.
                            val drawable = when {
                                text1.endsWith("jpg") -> R.drawable.ic_search_video_extension_jpg
                                text1.endsWith("png") -> R.drawable.ic_search_video_extension_jpg
                                text1.endsWith("doc") -> R.drawable.ic_search_video_extension_doc
                                text1.endsWith("docx") -> R.drawable.ic_search_video_extension_doc
                                text1.endsWith("wps") -> R.drawable.ic_search_video_extension_doc
                                text1.endsWith("md") -> R.drawable.ic_search_video_extension_doc
                                text1.endsWith("mp3") -> R.drawable.ic_search_video_extension_mp3
                                text1.endsWith("mp4") -> R.drawable.ic_search_video_extension_mp4
                                text1.endsWith("pdf") -> R.drawable.ic_search_video_extension_pdf
                                text1.endsWith("txt") -> R.drawable.ic_search_video_extension_txt
                                text1.endsWith("xls") -> R.drawable.ic_search_video_extension_xls
                                text1.endsWith("xlsx") -> R.drawable.ic_search_video_extension_xls
                                text1.endsWith("ppt") -> R.drawable.ic_search_video_extension_ppt
                                text1.endsWith("pptx") -> R.drawable.ic_search_video_extension_ppt
                                text1.endsWith("zip") -> R.drawable.ic_search_video_extension_zip
                                text1.endsWith("rar") -> R.drawable.ic_search_video_extension_zip
                                text1.endsWith("apk") -> R.drawable.ic_search_video_extension_apk
                                text1.endsWith("apk.1") -> R.drawable.ic_search_video_extension_apk
                                text1.endsWith("mtz") -> R.drawable.ic_search_video_extension_mtz
                                else -> R.drawable.ic_search_video_extension_default
                            }
                            background = context.getDrawable(drawable)
                        }

                        source == SearchSource.CONTACT -> {
                            // The default avatar serves as the background when icon1 is empty. It
                            // is also passed to the URL load as a resource and as a drawable.
                            val fallbackDrawable = context.getDrawable(R.drawable.ic_contact_default_avatar)
                            if (!TextUtils.isEmpty(entry.icon1)) {
                                ImageUtils.loadImageInternal(
                                    context,
                                    entry.icon1,
                                    this,
                                    width,
                                    height,
                                    R.drawable.ic_contact_default_avatar,
                                    drawable,
                                    R.drawable.ic_contact_default_avatar,
                                    fallbackDrawable,
                                    cornerRadius,
                                    null,
                                    null,
                                    false
                                )
                            } else {
                                background = fallbackDrawable
                            }
                        }

                        source == SearchSource.SETTINGS -> {
                            try {
                                listItem.entry.loadIcon(
                                    MultiImageHolder(this, 14, 0.toByte()),
                                    "com.android.settings"
                                )
                            } catch (e: Exception) {
                                background =
                                    context.getDrawable(R.drawable.ic_search_video_extension_settings)
                            }
                        }

                        else -> {
                            if (!listItem.entry.icon1.isNullOrEmpty()) {
                                // Loads icon1 from its URL with an IconLoadListener. Entries
                                // without icon1 fall back to the entry's own loadIcon.
                                ImageUtils.loadImageWithDefaults(
                                    context,
                                    listItem.entry.icon1,
                                    this,
                                    -1,
                                    -1,
                                    R.drawable.ic_search_compact_default_icon,
                                    null,
                                    -1,
                                    null,
                                    cornerRadius,
                                    IconLoadListener(0, listItem, this),
                                    null
                                )
                            } else {
                                listItem.entry.loadIcon(MultiImageHolder(this, 14, 0.toByte()))
                            }
                        }
                    }
                }
                (viewHolder?.getView(R.id.label) as AppCompatImageView?)?.apply {
                    // The badge is hidden when icon2 is empty. For GAME_CENTER and SPOTIFY
                    // sources, a bundled drawable is shown instead of the URL's image. For any
                    // other source, the URL is loaded with rounded corners.
                    val url = listItem.entry.icon2
                    when {
                        url.isNullOrEmpty() -> visibility = View.GONE
                        source == SearchSource.GAME_CENTER -> {
                            visibility = View.VISIBLE
                            // This sets the view's own scale type, not the adapter's field,
                            // because the view is the innermost receiver here.
                            scaleType = ImageView.ScaleType.CENTER
                            setImageResource(R.drawable.ic_game_center_label)
                        }
                        source == SearchSource.SPOTIFY -> {
                            visibility = View.VISIBLE
                            setImageResource(R.drawable.ic_spotify_label)
                        }
                        else -> {
                            visibility = View.VISIBLE
                            ImageUtils.loadImageWithDefaults(
                                this.context,
                                listItem.entry.icon2,
                                this,
                                -1,
                                -1,
                                -1,
                                null,
                                -1,
                                null,
                                roundCornerRadius,
                                null,
                                null
                            )
                        }
                    }
                }
            }

            // Game rows use the card image. Before submitList has chosen options, a plain rounded
            // load is used. After that, the adapter's scale type and transformations are applied.
            42 -> {
                (viewHolder?.getView(R.id.image) as AppCompatImageView?)?.apply {
                    if (imageLoadOptions == null) {
                        ImageUtils.loadImage(listItem.entry.cardImage, this, R.drawable.ic_search_game_background, roundCornerRadius)
                    } else {
                        scaleType = this@SearchResultAdapter.scaleType
                        ImageUtils.loadImageWithDefaults(
                            context,
                            listItem.entry.cardImage,
                            this,
                            -1,
                            -1,
                            R.drawable.ic_search_game_background,
                            null,
                            -1,
                            null,
                            cornerRadius,
                            null,
                            imageLoadOptions
                        )
                    }
                }
            }

            43 -> {
                (viewHolder?.getView(R.id.image) as AppCompatImageView?)?.apply {
                    // Applies the cover size chosen in submitList. coverWidth stays 0 until a game
                    // or media list has been submitted, and then the layout's own size is kept.
                    if (coverWidth != 0) {
                        val params = layoutParams
                        params.width = coverWidth
                        params.height = coverHeight
                        layoutParams = params
                    }
                    // Rounds the view's outline and clips to it, so corners are rounded even where
                    // the image fills the whole view.
                    outlineProvider = RoundedOutlineProvider(cornerRadius.toFloat(), 0)
                    clipToOutline = true
                    if (imageLoadOptions == null) {
                        ImageUtils.loadImage(listItem.entry.cardImage, this, R.drawable.ic_search_video_cover, roundCornerRadius)
                    } else {
                        scaleType = this@SearchResultAdapter.scaleType
                        ImageUtils.loadImageWithDefaults(
                            context,
                            listItem.entry.cardImage,
                            this,
                            -1,
                            -1,
                            R.drawable.ic_search_video_cover,
                            null,
                            -1,
                            null,
                            cornerRadius,
                            null,
                            imageLoadOptions
                        )
                    }
                }
            }
        }
        // Shows the live badge when the entry is live, and records whether it ended up visible.
        // The result is false when the layout has no badge.
        val showLiveLabel = (viewHolder?.getView(R.id.live_label) as AppCompatImageView?)
            ?.apply { visibility = if (listItem.entry.isLive) View.VISIBLE else View.GONE }?.visibility == View.VISIBLE
        var textLines = 1
        (viewHolder?.getView(R.id.price_label_bottom) as TextView?)?.apply {
            // A purchase price takes precedence over a rental price.
            visibility = when {
                !entry.purchasePrice.isNullOrEmpty() -> {
                    text = entry.purchasePrice
                    View.VISIBLE
                }

                !entry.rentalPrice.isNullOrEmpty() -> {
                    text = entry.rentalPrice
                    View.VISIBLE
                }
                else -> {
                    // Without a price line, non caller-id items give the title a second line
                    textLines = if (listItem.type != 41) 2 else 1
                    View.GONE
                }
            }
        }
        (viewHolder?.getView(R.id.title) as TextView?)?.maxLines =
            textLines
        // Tracks whether any overlay (live badge or duration) is shown, to decide on the blank
        // background below.
        var shown = showLiveLabel

        (viewHolder?.getView(R.id.text_duration) as TextView?)?.apply {
            // Formats milliseconds as mm:ss, or as hh:mm:ss when an hour or more. For example,
            // 3,725,000 ms gives 3725 s, then 1 h 2 min 5 s, shown as "01:02:05". 125,000 ms gives
            // "02:05". A duration of 0 hides the view.
            if (entry.duration != 0L) {
                val totalSeconds = entry.duration / 1000
                val hours = totalSeconds / 3600
                val minutes = (totalSeconds % 3600) / 60
                val seconds = totalSeconds % 60
                text = if (hours > 0) {
                    String.format("%02d:%02d:%02d", hours, minutes, seconds)
                } else {
                    String.format("%02d:%02d", minutes, seconds)
                }
                shown = true
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        // The background behind the overlays appears only when the live badge or the duration is
        // shown.
        viewHolder?.getView(R.id.blank_view_background)?.visibility = if (shown) View.VISIBLE else View.GONE
        if (isSuggestItem) {
            val view = viewHolder?.itemView
            val pos = viewHolder?.bindingAdapterPosition ?: -1
            // Repeats the SuggestionHolder check so that entry is smart-cast and its item can be
            // read. The holder's position is -1 when no holder is present.
            if (entry is SuggestionHolder) {
                val impressionHandler = MultiImageHolder(this, listItem, pos, 3)
                val nativeAd = entry.item
                nativeAd?.trackImpressions(view!!, ImpressionCallback(impressionHandler, 15))
            }
        }
    }

    /**
     * Report key used by the remote-config reporter and to build coreSource in reportClick.
     */
    fun getSourceKey(): String {
        return if (bestMatch) "best_match" else source.reportName
    }

    /**
     * A null list clears the items and leaves the cover state unchanged.
     */
    override fun submitList(list: List<Any?>?) {
        if (list == null) {
            super.submitList(null)
        } else {
            // The diff is computed while the adapter still holds its previous items. setItems then
            // swaps them, and dispatchUpdatesTo sends the change notifications. Moves are not
            // detected.
            val diffResult = DiffUtil.calculateDiff(DiffCallback(4, list, this), false)
            if (list.isNotEmpty()) {
                val listItem = list[0] as ListItem
                // Cover settings come only from the first item. If that item is not type 42 or 43,
                // the values from an earlier list stay in effect.
                if (listItem.type == 43 || listItem.type == 42) {
                    val entry = listItem.entry
                    // Resetting first keeps a square wide_small height from carrying over to a
                    // later list with another style.
                    coverHeight = defaultCoverHeight
                    coverWidth = when (entry.coverStyle) {
                        "narrow" -> {
                            narrowWidth
                        }
                        "wide" -> {
                            wideWidth
                        }
                        "wide_small" -> {
                            // The wide_small style also makes the cover height equal to its width,
                            // giving a square cover. Other styles use the default cover height.
                            coverHeight = wideSmallWidth
                            wideSmallWidth
                        }
                        else ->  {
                            defaultWidth
                        }
                    }

                    // Sets the scale type used when binding together with the matching Glide
                    // transformations, each rounded by cornerRadius. Unknown or missing styles
                    // fall back to centerCrop.
                    val style = entry.scaleType
                    val options = when(style) {
                        "centerInside" -> {
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            MultiTransformation(CenterInside(), RoundedCorners(cornerRadius))
                        }
                        "fitXY" -> {
                            scaleType = ImageView.ScaleType.FIT_XY
                            MultiTransformation(CenterInside(), RoundedCorners(cornerRadius))
                        }
                        "fitCenter" -> {
                            scaleType = ImageView.ScaleType.FIT_CENTER
                            MultiTransformation(FitCenter(), RoundedCorners(cornerRadius))
                        }
                        "centerCrop" -> {
                            scaleType = ImageView.ScaleType.CENTER_CROP
                            MultiTransformation(CenterCrop(), RoundedCorners(cornerRadius))
                        }
                        else -> {
                            scaleType = ImageView.ScaleType.CENTER_CROP
                            MultiTransformation(CenterCrop(), RoundedCorners(cornerRadius))
                        }
                    }
                    imageLoadOptions = options
                }
            }
            setItems(list)
            diffResult.dispatchUpdatesTo(this)
        }
    }

    /**
     * position is zero-based, so a click on the first row reports cardRank 1. resultRank and the
     * card location come from CardScrollTracker for the same label as coreSource below.
     */
    fun reportClick(listItem: ListItem, position: Int) {
        var packageName = ""
        // Contact entries report an empty package.
        if (listItem.entry !is ContactSearchable) {
            // Contact entries report an empty package. Any other entry requires container to be a
            // AppFinderContainer, otherwise the cast throws.
            packageName = (container as AppFinderContainer).component?.packageName ?: ""
        }
        val label = if (bestMatch) "BEST_MATCH" else source.name
        val cardLoc = CardScrollTracker.indexOfCard(label) + 1
        val cardRank = position + 1
        val resultRank = CardScrollTracker.getCardOffset(cardRank, label)
        val eddy = SearchSourceEddy.lastValue
        SearchRemoteConfig.reportContentClick(
            getSourceKey(),
            listItem.entry.text1,
            packageName,
            null,
            null,
            resultRank,
            cardLoc
        )
        val query = SearchContainerHolder.getSearchBarController()?.query ?: ""
        // Matches label above: BEST_MATCH for best-match adapters and the source's enum name
        // otherwise. The same value keys the click record stored through SearchItemDbManager with
        // the current query.
        val coreSource = if (getSourceKey() == "best_match") "BEST_MATCH" else source.name
        SearchItemDbManager.insertSearchCardForClick(coreSource, query)
        // Origin code reported for best-match clicks, keyed by the source's ordinal
        val origin = if (bestMatch) {
            // Only ordinals 0, 1, 2, 3 and 11 have a code. Any other source, and every adapter
            // that is not best-match, reports an empty string.
            when (source.ordinal) {
                0 -> "7"
                1 -> "4"
                2 -> "5"
                3 -> "8"
                11 -> "3"
                else -> ""
            }
        } else ""
        val tracker = ClickTrackerHolder.tracker
        // Sends the same click to the media service reporter, with card location and rank as
        // strings and the query, or an empty string when no search bar controller is available.
        MultiServiceProvider.reportClick(coreSource, listItem.entry.text1, packageName, null, query, cardLoc.toString(), cardRank.toString(), origin)
    }
}
