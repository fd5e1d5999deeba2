package com.mi.appfinder.searchable.bean;

import java.util.List;

import result.ActionEntry;

/** A TikTok video shown as a result row, with the links and tracking URLs of its TikTokItem. */
public class TikTokEntity extends ActionEntry {
    public String oneLink;
    public String storeLink;
    public List<Track> clickTracks;
    private List<Track> impTracks;

    public List<Track> getImpTracks() {
        return impTracks;
    }

    /** Takes the item's links and tracking URLs; the caller fills the texts. */
    public TikTokEntity copy(TikTokItem item) {
        oneLink = item.oneLink;
        storeLink = item.storeLink;
        clickTracks = item.clickTracks;
        impTracks = item.impTracks;
        return this;
    }

    /** A tracking URL and the data sent with it. */
    public static class Track {
        private String url;
        private String data;

        public String getUrl() {
            return url;
        }

        public String getData() {
            return data;
        }
    }
}
