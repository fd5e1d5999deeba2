package com.mi.appfinder.common.bean;

/**
 * The credentials and ad placements handed to a search or ad component when it is added.
 */
public class Auth {
    public String key;
    public String secret;
    public String mediationName;
    public AdUnitId adUnitId = new AdUnitId();

    public Auth(String key, String secret, String mediationName) {
        this.key = key;
        this.secret = secret;
        this.mediationName = mediationName;
    }

    /**
     * Ad placement ids by screen; an unset id is null.
     */
    public static class AdUnitId {
        public String globalDrawerZeroApp;
        public String globalDrawerZeroShortcut;
        public String globalDrawerSearchApp;
        public String globalDrawerSearchShortcut;
        public String globalSearchNewsH5;
        public String globalSearchSearchId;
        public String globalSearchSearchShopping;
        public String globalSearchShortcutIconAd;
        public String globalSearchZeroApps;
        public String globalSearchZeroHero;
        public String globalSearchZeroRelated;
        public String globalSearchZeroTabGame;
    }
}
