package com.mi.appfinder.ui.globalsearch.searchPage.searchable;

import java.math.BigInteger;

/**
 * One video of the YouTube suggestion response; duration is ISO 8601, for example PT1H2M3S.
 */
public class YouTubeEntity {
    public String id;
    public String title;
    public String imageUrl;
    public String duration;
    public BigInteger viewCount;
    public String channelTitle;
}
