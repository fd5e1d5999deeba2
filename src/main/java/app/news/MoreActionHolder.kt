package app.news

import android.view.View
import app.feed.NewsViewHolderBase
import app.finder.adapter.ResultClickListener2
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.MoreAction
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsViewHolderInfo

/** "More" entry of a news card; opens the action's link, or the doc's link when the action has none. */
class MoreActionHolder(itemView: View) : NewsViewHolderBase(itemView) {

    var moreAction: MoreAction? = null
    var clickBound = false
    val moreView: View = itemView.findViewById(R.id.ll_more_action)

    override fun bind(info: NewsViewHolderInfo) {
        // The doc's linkInfo is used when no moreAction is set or the action has no linkInfo.
        var linkInfo = moreAction?.linkInfo
        val action = moreAction
        if (action == null || linkInfo == null) {
            linkInfo = info.doc.linkInfo
        }
        val l: View.OnClickListener = ResultClickListener2(info, action, this, linkInfo, 4)

        val more = moreView
        // Each bind replaces the earlier listener, so a reused holder opens the current info.
        more.setOnClickListener(l)
    }
}
