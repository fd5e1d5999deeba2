package com.mi.appfinder.appstore.online;

/**
 * One app of the app store's online search answer. doc_type 0 marks an ad, whose display fields
 * come from the ad JSON in adInfo (parsed into adAppInfo); span_name is the highlighted name.
 */
public class DorriNiaAppInfo {
    public int doc_type;
    public String adInfo;
    public transient AppAdInfo adAppInfo;
    public String display_name;
    public String display_name_raw;
    public String display_name_core;
    public transient CharSequence span_name;
    public String category_name;
    public String package_name;
    public String icon;
    public String rating;
    public String download_count;
    public String app_from;
    public String size;
    public String app_id;
    public String url;
}
