package com.mi.appfinder.ui.globalsearch.zeroPage.bean;

import com.mi.appfinder.common.annotation.KeepAll;

import java.util.List;

/**
 * A feed page: its docs (games or goods when built locally), the next page's url (none: the last
 * page), the see-more url, the banners, the more action, and a channel's sub-channels.
 */
@KeepAll
public class Data {
    public List<Doc> docs;
    public String nextPageUrl;
    public String seeMoreUrl;
    public List<Banner> banners;
    public MoreAction moreAction;
    public List<CategoryItem> subChannels;

    public Data(List docs, String nextPageUrl, String seeMoreUrl, List<Banner> banners, MoreAction moreAction) {
        this.docs = docs;
        this.nextPageUrl = nextPageUrl;
        this.seeMoreUrl = seeMoreUrl;
        this.banners = banners;
        this.moreAction = moreAction;
    }
}
