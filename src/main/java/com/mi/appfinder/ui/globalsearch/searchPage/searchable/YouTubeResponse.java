package com.mi.appfinder.ui.globalsearch.searchPage.searchable;

import java.util.List;

/**
 * The YouTube suggestion response: the videos, or an error code and reason such as 403 and
 * "quotaExceeded".
 */
public class YouTubeResponse {
    public int code;
    public String reason;
    public List<YouTubeEntity> result;
}
