package com.mi.appfinder.appstore.online;

/**
 * How an app store ad opens: its target and jump mode, the app that handles it and its click
 * tracking.
 */
public class AdControl {
    public String callee;
    public String clickTrackUrl;
    public int targetType = -1;
    public boolean sendLog;
    public int mode;
    public int jumpMode = -1;
}
