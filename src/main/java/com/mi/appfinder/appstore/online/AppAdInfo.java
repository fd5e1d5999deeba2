package com.mi.appfinder.appstore.online;

import java.util.List;

/**
 * The ad JSON of an app store search result: what the row shows, where a click goes and the
 * monitoring URLs.
 */
public class AppAdInfo {
    public String title;
    public String iconUrl;
    public String appRatingScore;
    public String packageName;
    public AdControl jumpControl;
    public List<String> viewMonitorUrls;
    public List<String> clickMonitorUrls;
    public String deeplink;
    public String landingPageUrl;
}
