package com.mi.appfinder.searchable.bean;

import java.util.List;

/** The TikTok suggestion response: the videos, or an error code and message. */
public class TikTokResponse {
    public int code;
    public String message;
    public List<TikTokItem> result;
}
