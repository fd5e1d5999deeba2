package app.feed

import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsCardItem

/** The news card the zero page shows last; its selected channel picks the card's header. */
object NewsCardCache {
    @JvmStatic
    var item = NewsCardItem(null, null, 7, 0)
}
