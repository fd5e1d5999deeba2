/*
 * Binds ExtendsBean search results into rows whose look depends on mFrom. With 0, the rows show an
 * extra group with two clickable images. With 2, they show the path line and a fixed icon. With 3,
 * the icon comes from the file extension, or the file is loaded as a thumbnail. Other values use a
 * default icon. New lists go through DiffCallback with type 0, so only changed rows are redrawn.
 * recordSearchClick reports a tapped result to several logging helpers, naming the card best
 * match, settings or file from mIsBestMatch and source.
 */
package app.finder.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.DiffUtil
import app.media.MultiServiceProvider
import app.config2.DensityUtil
import app.theme.ThemeUtils
import app.finder.base.BaseFinderAdapter
import app.finder.base.ItemViewHolder
import app.search.ImageUtils
import app.search.config.SearchRemoteConfig
import app.search2.SearchBarController
import app.search.animation.SearchContainerHolder
import app.util4.ViewUtils
import app.finder3.AppFinderHelper
import com.mi.appfinder.ui.globalsearch.searchPage.bean.ExtendsBean
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.SearchItemDbManager

/**
 * mIsBestMatch and mIsSearchFile affect only recordSearchClick, while mFrom drives the layout
 * choices in bindItem.
 */
class ExtendsResultAdapter(
    @JvmField val mContext: Context,
    @JvmField val mFrom: Int,
    @JvmField val mIsBestMatch: Boolean,
    @JvmField val mIsSearchFile: Boolean
) : BaseFinderAdapter<ExtendsBean>(2131624013, mContext, null) {

    /**
     * Every view lookup is null-checked, so a layout lacking one of the ids skips that part, and a
     * null helper binds nothing.
     */
    override fun bindItem(helper: ItemViewHolder?, item: ExtendsBean) {
        val context = this.context
        if (helper != null) {
            val textView = helper.getView(2131428951) as TextView?
            if (textView != null) {
                // The colour is set on every bind from ThemeUtils.isLightMode, so a recycled row
                // takes the colour for the current mode.
                if (ThemeUtils.isLightMode(textView.context)) {
                    textView.setTextColor(context.getColor(2131099745))
                } else {
                    textView.setTextColor(context.getColor(2131099746))
                }
                textView.text = item.content
            }
        }
        val from = mFrom
        if (helper != null) {
            val textView2 = helper.getView(2131429001) as TextView?
            if (textView2 != null) {
                // The path line appears only for mFrom 2 with a non-empty path. Otherwise it is
                // GONE.
                if (from == 2 && !TextUtils.isEmpty(item.path)) {
                    if (ThemeUtils.isLightMode(textView2.context)) {
                        textView2.setTextColor(context.getColor(2131099731))
                    } else {
                        textView2.setTextColor(context.getColor(2131099732))
                    }
                    textView2.text = item.path
                    textView2.visibility = View.VISIBLE
                } else {
                    textView2.visibility = View.GONE
                }
            }
        }
        // Only local results (mFrom 0) show the group and get click listeners on its two images.
        val isLocalResult = from == 0
        if (helper != null) {
            val group = helper.getView(2131427882) as Group?
            if (group != null) {
                group.visibility = if (isLocalResult) View.VISIBLE else View.GONE
            }
        }
        if (isLocalResult) {
            if (helper != null) {
                val imageView = helper.getView(2131427414) as ImageView?
                if (imageView != null) {
                    imageView.setOnClickListener(BeanActionClickListener(imageView, item))
                }
            }
            if (helper != null) {
                val imageView2 = helper.getView(2131427425) as ImageView?
                if (imageView2 != null) {
                    imageView2.setOnClickListener(BeanActionClickListener(item, imageView2))
                }
            }
        }
        if (helper != null) {
            // Listeners are set again on every bind, replacing the ones left from the row's
            // previous item.
            helper.itemView?.setOnClickListener(SearchClickListener(helper, this, item, 2))
        }
        if (helper != null) {
            val iconView = helper.getView(2131428216) as ImageView?
            if (iconView != null) {
                // Icon choice: mFrom 2 gets one fixed drawable, mFrom 3 derives it from item.path,
                // and any other value gets a default drawable.
                if (from != 2) {
                    if (from != 3) {
                        iconView.background = iconView.context.getDrawable(2131231084)
                    } else {
                        val path = item.path
                        val empty = TextUtils.isEmpty(path)
                        // Starts from the fallback drawable, which is kept for an empty path and
                        // any unlisted extension. Example: "notes.docx" matches no check and keeps
                        // it, while "song.mp3" switches to the mp3 drawable.
                        var icon = 2131231104
                        if (empty) {
                            iconView.background = mContext.resources.getDrawable(2131231104)
                        } else if (!path.endsWith(".jpg", false) && !path.endsWith(".mp4", false)) {
                            // Pick a file type icon from the extension
                            if (!path.endsWith(".txt", false) && !path.endsWith(".pdf", false)) {
                                if (path.endsWith(".zip", false)) {
                                    icon = 2131231008
                                } else if (path.endsWith(".mp3", false)) {
                                    icon = 2131231007
                                } else if (path.endsWith(".apk", false)) {
                                    icon = 2131231005
                                }
                            } else {
                                icon = 2131231006
                            }
                            iconView.background = mContext.resources.getDrawable(icon)
                        } else {
                            // Paths ending in .jpg or .mp4 load the file itself into the view. The
                            // checks are case-sensitive, so "PHOTO.JPG" falls through to the
                            // fallback icon instead.
                            ImageUtils.loadImage(path, iconView, 2131231104, DensityUtil.dpToPx(10.0f).toInt())
                        }
                    }
                } else {
                    iconView.background = iconView.resources.getDrawable(2131231123)
                }
            }
        }
    }

    /**
     * A null list goes straight to the base class. Otherwise the diff is computed against the
     * current dataList, then setItems swaps the data, then the changes are dispatched. Calling
     * setItems first would diff the new list against itself.
     */
    override fun submitList(list: List<ExtendsBean>?) {
        if (list == null) {
            super.submitList(null)
            return
        }
        // With detectMoves false, reordered items come out as removals and insertions rather than
        // moves.
        val diffResult = DiffUtil.calculateDiff(DiffCallback(0, list, this), false)
        setItems(list)
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * rank is index plus one, so index 0 reports rank 1; position is passed through as given.
     */
    fun recordSearchClick(source: String, bean: ExtendsBean, position: Int, index: Int) {
        var cardSource = source
        val isBestMatch = mIsBestMatch
        // A best-match card overrides source for the click log and the remote-config report.
        if (isBestMatch) {
            cardSource = "best_match"
        }
        // Example: for a result that is not a best match, source "settings" gives SETTINGS and any
        // other source gives FILE.
        val cardName = if (isBestMatch) "BEST_MATCH" else if (source == "settings") "SETTINGS" else "FILE"
        AppFinderHelper.logSearchClick(cardSource, SearchBarController.hintSource)
        val rank = index + 1
        val cardId = CardScrollTracker.getCardOffset(rank, cardName)
        val content = bean.content
        val emptyContent: CharSequence = ""
        SearchRemoteConfig.reportContentClick(cardSource, (content ?: "").toString(), null,null, null, cardId, position)
        val controller = SearchContainerHolder.getSearchBarController()
        // Without a search bar controller, the query falls back to empty for both the database
        // insert and the click report.
        val query = controller?.query ?: ""
        SearchItemDbManager.insertSearchCardForClick(cardName, query)
        val matchType = if (isBestMatch) "4" else ""
        val content1 = bean.content
        MultiServiceProvider.reportClick(cardName, (content1 ?: emptyContent).toString(), null, null, query,
            position.toString(), rank.toString(), matchType)
        if (mIsSearchFile) {
            // Only file searches report a best-match result, with 3 for settings and 4 for
            // anything else.
            val param = if ("settings" == source) 3 else 4
            ViewUtils.reportBestMatchResult(param, "2")
        }
    }
}
