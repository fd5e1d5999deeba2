/*
 * Serves three unrelated callbacks from one object by casting the stored target to the type each
 * callback needs: a BannerViewHolder for item clicks, a MultiKindCallback for multi-image results,
 * and a SearchZeroPage for refresh. Each method throws ClassCastException if the target is some
 * other type.
 */
package camera.capture

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import app.finder.json.MultiImageHolder
import app.fenvevik.MatchClickHandler
import app.news.BannerViewHolder
import app.search.ImageUtils
import app.search.base.ResultListener
import app.search9.ItemClickListener
import com.mi.appfinder.R
import com.mi.appfinder.ui.globalsearch.zeroPage.SearchZeroPage
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Banner
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.analytics.MultiKindCallback
import ui.refresh.SearchViewCallback

class ListenerAdapter(val target: Any?, val id: Int) : SearchViewCallback, ItemClickListener, ResultListener {

    override fun onItemClick(view: View, any: Any?) {
        val bannerData = any as Banner
        val ivLogo = view.findViewById<ImageView>(R.id.iv_news_banner_item_logo)
        // Image loading is skipped for a null or empty URL, but the click handler below is still
        // installed.
        if (!bannerData.imgUrl.isNullOrEmpty()) {
            // One argument is 12 dp converted to pixels with the system display metrics, for
            // example 36 px at density 3.
            ImageUtils.loadImageWithDefaults(
                ivLogo.context, bannerData.imgUrl, ivLogo,
                -1, -1, -1, null, -1, null,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics).toInt(),
                null, null
            )
        }
        view.setOnClickListener(MatchClickHandler(16, target as BannerViewHolder, bannerData))
    }

    override fun onResult(result: MultiImageHolder) {
        // A null or empty primary list skips the callback entirely.
        val primary = result.primary as List<*>?
        if (primary != null && !primary.isEmpty()) {
            (target as MultiKindCallback).h(result)
        }
    }

    override fun refresh() {
        val zeroPage = target as SearchZeroPage
        zeroPage.refresh()
        // The !! throws NullPointerException when the zero page has no search bar controller, and
        // by then the refresh has already run.
        zeroPage.searchBarController!!.showInputMethod()
    }
}
