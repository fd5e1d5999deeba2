/*
 * Lays out the in-app search entries of a SearchInAppGroupBean as a row of app icons. Each bound
 * icon loads its entity's icon and gets a click listener and a content description built from the
 * app title and the group query. Every icon except the last also gets an end-side gap, computed
 * once and cached in mIconSize.
 */
package app.finder.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import app.finder.base.BaseFinderAdapter
import app.finder.base.ItemViewHolder
import app.finder.json.MultiImageHolder
import app.ui.util.UiUtils
import app.utils.CommonUtils
import com.mi.appfinder.common.bean.FinderEntity
import com.mi.appfinder.ui.globalsearch.searchPage.SearchInAppHelper
import com.mi.appfinder.ui.globalsearch.searchPage.bean.SearchInAppGroupBean

class SearchInAppAdapter(
    @JvmField val mContext: Context,
    @JvmField val mData: SearchInAppGroupBean
) : BaseFinderAdapter<SearchInAppHelper.SearchInAppConfig>(2131624020, mContext, mData.appList) {

    /**
     * Gap between icons in pixels; null until the first bind computes it.
     */
    @JvmField
    var mIconSize: Int? = null

    override fun bindItem(helper: ItemViewHolder?, item: SearchInAppHelper.SearchInAppConfig) {
        // Example: at width 1080 px, with 56 dp being 154 px and an icon dimension of 132 px, the
        // gap is (1080 - 154 - 660) / 4 = 66 px.
        if (mIconSize == null) {
            val context = mContext
            // Spread the remaining width evenly between five icons
            mIconSize = ((context.resources.displayMetrics.widthPixels - CommonUtils.dpToPx(56)
                    - context.resources.getDimension(2131165276) * 5) / 4).toInt()
        }
        // helper is dereferenced with !!, so a null holder throws here.
        val appCompatImageView = helper!!.getView(2131428216) as AppCompatImageView?
        if (appCompatImageView != null) {
            val entity = item.entity
            entity?.loadIcon(MultiImageHolder(appCompatImageView, 0))
            appCompatImageView.setOnClickListener(SearchClickListener(appCompatImageView, item, this, 3))
            // Margins are reset on every bind because holders are recycled. The gap goes on the
            // left in RTL layouts and on the right otherwise, and the last item gets none so the
            // row does not end with a gap.
            if (helper.layoutPosition != dataList.size - 1) {
                val marginLayoutParams = appCompatImageView.layoutParams as ViewGroup.MarginLayoutParams
                if (UiUtils.isRtlLayout()) {
                    marginLayoutParams.setMargins(mIconSize ?: 0, 0, 0, 0)
                } else {
                    marginLayoutParams.setMargins(0, 0, mIconSize ?: 0, 0)
                }
                appCompatImageView.layoutParams = marginLayoutParams
            } else {
                val marginLayoutParams = appCompatImageView.layoutParams as ViewGroup.MarginLayoutParams
                marginLayoutParams.setMargins(0, 0, 0, 0)
                appCompatImageView.layoutParams = marginLayoutParams
            }
            val context = appCompatImageView.context
            val finderEntity: FinderEntity? = item.entity
            val title: CharSequence = finderEntity?.title ?: ""
            // The description combines the entity title, or an empty title when there is no
            // entity, with the group's query.
            appCompatImageView.contentDescription = context.getString(2131952790, title, mData.query)
        }
    }
}
