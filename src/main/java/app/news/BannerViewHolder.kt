/*
 * Shows a rounded, auto-scrolling banner card and reports its exposure once per key. The
 * constructor clips the banner to a rounded outline and registers an AttachStateDispatcher. bind
 * fills the pager only when banner data is present. trackExposure runs a chain of visibility
 * checks, then calls ActivityStarter and records the key in the shared BannerEvent.seenKeys set.
 * unregisterListeners removes the scroll and window-focus listeners from the view tree observer.
 */
package app.news

import android.content.res.Resources
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import camera.capture.ListenerAdapter
import app.cache.base.BannerEvent
import app.feed.NewsViewHolderBase
import app.navigation.ActivityStarter
import app.tasks.RoundedOutlineProvider
import app.ui.AttachStateDispatcher
import com.mi.appfinder.ui.globalsearch.view.BannerView
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsViewHolderInfo

class BannerViewHolder(itemView: View, val key: String) : NewsViewHolderBase(itemView) {
    val bannerView: BannerView = itemView.findViewById(R.id.banner_view_pager)

    init {
        // The 12dp radius is converted with the system display metrics and truncated to whole
        // pixels, so at density 2.625 it becomes 31.0 rather than 31.5.
        val radius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 12F, Resources.getSystem().displayMetrics
        ).toInt().toFloat()
        bannerView.outlineProvider = RoundedOutlineProvider(radius, 5)
        bannerView.clipToOutline = true
        itemView.addOnAttachStateChangeListener(AttachStateDispatcher(this, 3))
    }

    /** The bound card's title, tracked with a click on the live banner. */
    var label: String? = null

    override fun bind(data: NewsViewHolderInfo) {
        label = data.doc.title
        val banners = data.bannerData
        // With null or empty banner data the pager keeps whatever it showed before, and only the
        // label changes. With data, the pager auto-scrolls and waits 4000 ms between pages.
        if (!banners.isNullOrEmpty()) {
            val imageLoader= ListenerAdapter(this, 14)
            bannerView.setData(R.layout.view_zero_page_banner, banners, imageLoader)
            bannerView.setAutoScroll(2)
            bannerView.setWaitingTime(4000)

        }
    }

    val scrollListener = ScrollRefreshListener(this)
    val windowFocusListener = WindowFocusRefreshListener(this)

    var lastKey : String? = null

    // 卡片可见且来源匹配时，每个 key 只上报一次曝光
    fun trackExposure() {
        if (!NewsChannelManager.isChannelSwitchOn(key)) return
        if (!itemView.isAttachedToWindow) return
        if (itemView.visibility != View.VISIBLE) return
        if (!itemView.isShown) return
        val rect = Rect()
        // getGlobalVisibleRect returns false when no part of the item is on screen, so a card that
        // is attached and shown but scrolled fully out of view is not counted.
        if (!itemView.getGlobalVisibleRect(rect)) return
        val src = BannerEvent.lastValue
        // An empty BannerEvent.lastValue accepts any key. Otherwise only the matching key passes.
        if (src.isNotEmpty() && src != key) return
        val exposure = BannerEvent.seenKeys
        if (exposure.contains(key)) return
        // The key is added only after the call. The set is shared state, so a later holder bound
        // to the same key stops at the contains check.
        ActivityStarter.start(1, key)
        exposure.add(key)
    }

    fun unregisterListeners() {
        // A ViewTreeObserver that is no longer alive throws on remove calls, hence the isAlive
        // guard.
        if (itemView.viewTreeObserver.isAlive) {
            itemView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
            itemView.viewTreeObserver.removeOnWindowFocusChangeListener(windowFocusListener)
        }
    }

}
