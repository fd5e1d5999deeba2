package com.mi.appfinder.settings.bean;

import matching.MatchItem;
import matching.MatchType;

/**
 * One row of the settings table: a settings page's title, its path, resource and intent.
 */
public class SettingsBean implements MatchItem {
    public int id;
    public String title;
    public String path;
    public String resource;
    public String intent;
    /** The score of its last match, when the settings recall (runStrategyCombine) matched it. */
    public double matchScore;

    public SettingsBean(String title, String path, String resource, String intent) {
        this.title = title;
        this.path = path;
        this.resource = resource;
        this.intent = intent;
    }

    @Override
    public String getMatchTitle() {
        return title == null ? "" : title;
    }

    /** A settings page is known by its intent. */
    @Override
    public String getGroupByString() {
        return intent;
    }

    @Override
    public String getUniqueString() {
        return intent;
    }

    @Override
    public void setMatchType(MatchType type) {}

    @Override
    public double getMatchScore() {
        return matchScore;
    }

    @Override
    public void setMatchScore(double score) {
        matchScore = score;
    }
}
