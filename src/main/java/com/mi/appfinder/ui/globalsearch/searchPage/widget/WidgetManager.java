/*
 * Decides whether the search-page widget feature is on by combining a boolean preference switch
 * with a JSON list of widget configs stored in shared preferences. isWidgetEnabled reads the
 * switch first and only loads and parses the configs when the switch is on. Each result is kept in
 * a static field after the first call, so later changes to the preferences are not seen.
 * getInstance lazily creates one shared instance using double-checked locking.
 */
package com.mi.appfinder.ui.globalsearch.searchPage.widget;

import app.search.config2.SearchPrefs;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mi.appfinder.ui.globalsearch.searchPage.widget.bean.WidgetConfig;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import json.ConfigStringUtil;

import logging.Logger;

public final class WidgetManager {
    public static final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet<>();
    public static final ConcurrentHashMap cache = new ConcurrentHashMap<>();
    /**
     * Volatile so that double-checked locking publishes a fully constructed instance to other
     * threads.
     */
    public static volatile WidgetManager instance;
    /**
     * Null means "not computed yet"; the boxed Boolean gives a third state beside true and false.
     */
    public static Boolean switchEnabled;
    public static Boolean widgetEnabled;
    public static List cachedConfigs;

    public static WidgetManager getInstance() {
        if (instance == null) {
            synchronized (WidgetManager.class) {
                // Second check inside the lock, so two threads that both passed the outer check
                // still create only one instance.
                if (instance == null) {
                    instance = new WidgetManager();
                }
            }
        }
        return instance;
    }

    public static boolean isWidgetEnabled() {
        if (switchEnabled == null) {
            // With the default true, the switch counts as on when nothing has been stored under
            // the key.
            switchEnabled = SearchPrefs.getSwitch("switch_widget", true);
        }
        // When the switch is off, the configs are never read and widgetEnabled stays unset.
        if (!switchEnabled) return false;

        if (widgetEnabled == null) {
            if (cachedConfigs == null) {
                cachedConfigs = getWidgetConfigsViaRC();
            }
            List configs = cachedConfigs;
            boolean ret = false;
            if (configs != null) {
                Iterator it = configs.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    // One entry with enable == 1 is enough to turn the feature on; for example,
                    // enable values [0, 2, 1] give true and [0, 2] give false.
                    if (((WidgetConfig) it.next()).enable == 1) {
                        ret = true;
                        break;
                    }
                }
            }
            // Cached even when false, including the case where the configs were null because the
            // stored JSON was empty or malformed.
            widgetEnabled = ret;
        }

        return widgetEnabled;
    }

    private static List getWidgetConfigsViaRC() {
        // A missing key yields the empty-string default.
        String json = ((SharedPreferences) SearchPrefs.getPrefs().payload).getString("sp_remote_config_widget", "");
        if (!ConfigStringUtil.isEmpty(json)) {
            try {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // WidgetConfig objects rather than generic maps.
                List list = (List) new Gson().fromJson(json, new TypeToken<List<WidgetConfig>>() {
                }.getType());
                Logger.debug("WidgetManager", "getWidgetConfigsViaRC: " + list + "\n json: " + json);
                return list;
            } catch (JsonSyntaxException e) {
                Logger.error("WidgetManager", "getWidgetConfigsViaRC error", e);
            }
        }
        return null;
    }

}
