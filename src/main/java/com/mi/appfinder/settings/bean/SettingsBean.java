package com.mi.appfinder.settings.bean;

/**
 * One row of the settings table: a settings page's title, its path, resource and intent.
 */
public class SettingsBean {
    public int id;
    public String title;
    public String path;
    public String resource;
    public String intent;

    public SettingsBean(String title, String path, String resource, String intent) {
        this.title = title;
        this.path = path;
        this.resource = resource;
        this.intent = intent;
    }
}
