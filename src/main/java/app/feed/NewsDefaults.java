/*
 * Holds shared placeholder items, an empty news card and an empty mask item, plus two static
 * timestamps that start at zero.
 */
package app.feed;

import com.mi.appfinder.ui.globalsearch.zeroPage.bean.BranchMaskListItem;
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsCardItem;

public abstract class NewsDefaults {

    public static final NewsCardItem emptyNewsCard = new NewsCardItem(null, null, 7, 0);
    public static final BranchMaskListItem emptyMaskItem = new BranchMaskListItem(0);
    public static long lastClickTime = 0L;
    public static long lastImpressionTime = 0L;
}
