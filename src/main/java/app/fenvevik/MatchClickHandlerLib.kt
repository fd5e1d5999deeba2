/*
 * Handles a view click for several call sites at once: kind picks the types that target and
 * argument are cast to and what onClick does with the clicked view. A target or argument of the
 * wrong type throws ClassCastException, and a kind with no branch does nothing. The secondary
 * constructor builds kind 13, with the zero-page adapter as target and its news pager as argument.
 */
package app.fenvevik

import app.feed.FeedAdapter
import app.feed.NewsIconViewHolder
import app.feed.SearchResultTask
import app.feed.ZeroPageListAdapter
import util.CommonUtils
import miuix.miuixbasewidget.widget.FilterSortView2
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.CategoryItem
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsCardItem
import com.mi.appfinder.ui.globalsearch.zeroPage.game.FlowChipGroup
import com.mi.appfinder.ui.globalsearch.zeroPage.game.SubChannelTabView
import com.xiaomi.debug.AdInspectorActivity
import android.view.View

/** Kinds of MatchClickHandler that nothing in the app builds, kept whole. */
class MatchClickHandlerLib(val kind: Int, val target: Any?, val argument: Any?) {

    /**
     * The news card is not stored; only the adapter and the pager reach kind 13.
     */
    constructor(adapter: ZeroPageListAdapter, entry: NewsCardItem, viewPager: ViewPager2) :
        this(13, adapter, viewPager)


    fun onClick(v: View) {
        when (kind) {
            // Toggles the source list between its first item and the whole list, and the arrow
            // shows which state it is in. If the adapter holds 1 item, a click shows all of c;
            // otherwise it cuts back to c's first item, so c must hold at least one item or
            // subList throws.
            9 -> {
                val b = target as AiRagViewHolder
                val c = argument as ArrayList<*>
                val aiArrowImageView = b.arrowImage
                if (b.sourceAdapter?.items?.size == 1) {
                    b.sourceAdapter?.setItems(c)
                    aiArrowImageView.setImageResource(R.drawable.icon_sl_carousel_down)
                } else {
                    b.sourceAdapter?.setItems(c.subList(0, 1).toMutableList())
                    aiArrowImageView.setImageResource(R.drawable.icon_sl_carousel_flip)
                }
            }

            3 -> {
                val b = target as FilterSortView2.TabView
                val c = argument as View.OnClickListener
                FilterSortView2.TabView.a(b, c, v)
            }

            4 -> {
                val c = argument as Switch
                AdInspectorActivity.handleSwitchChangeFrom(target as AdInspectorActivity, c, v)
            }

            5 -> {
                AdInspectorActivity.copyValueFrom(target as AdInspectorActivity, argument as String, v)
            }

            6 -> {
                AdInspectorActivity.toggleSection(target as LinearLayout, argument as ImageView, v)
            }

            // Records the detail event and starts the icon's refresh animation before the
            // loadingBanner callback runs, if one is set.
            12 -> {
                val b = target as FeedAdapter
                CommonUtils.recordDetailEvent(2, b.sessionMonitor)

                val c = argument as NewsIconViewHolder
                val animProperty = AnimationUtils.loadAnimation(c.itemView.context, R.anim.refresh_search_pivot_bottom)
                c.icon?.startAnimation(animProperty)
                b.loadingBanner?.invoke()
            }

            // Calls A0(0) on the adapter's RecyclerView, when it has one, and then posts
            // SearchResultTask kind 0 on the pager so that it runs after the current frame.
            13 -> {
                val c = argument as ViewPager2
                val b = target as ZeroPageListAdapter
                (b.mRecyclerView as RecyclerView?)?.A0(0)
                c.post(SearchResultTask(0, c, b))
            }

            // Clicking the chip that is already checked unchecks it; any other chip becomes
            // checked.
            14 -> {
                val b = target as FlowChipGroup
                val chip = argument as View
                b.setChipChecked(chip, chip.id != b.checkedId)
            }

            // Reselecting the current category does nothing, so onItemSelected fires only on a
            // real change.
            15 -> {
                val b = target as CategoryItem
                val c = argument as SubChannelTabView
                if (b.id != c.selectedItem?.id) {
                    c.selectCategory(b)
                    c.onItemSelected?.invoke(b)
                }
            }
        }
    }
}
