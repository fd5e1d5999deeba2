package com.mi.appfinder.searchable.bean;

import java.util.List;

/**
 * One TikTok video of the suggestion response: its title, cover, length in seconds, likes, the
 * deep link that opens it, the links to the app and its store page, and the click and impression
 * tracking URLs.
 */
public class TikTokItem {
    public String title;
    public String imageUrl;
    public Integer duration;
    public Long likeCount;
    public String deepLink;
    public String oneLink;
    public String storeLink;
    public List<TikTokEntity.Track> clickTracks;
    public List<TikTokEntity.Track> impTracks;
}
