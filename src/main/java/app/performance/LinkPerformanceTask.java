package app.performance;

import app.cache.base.SearchTracerBase;

import android.text.TextUtils;

import collections.ArrayFormatter;

public abstract class LinkPerformanceTask extends SearchTracerBase {

    public static final String[] EXCLUDED_EVENTS = new String[]{
            "applicaton_start",
            "load_app",
            "load_shortcuts"
    };

    public String eventName = "";

    public LinkPerformanceTask() {
        super("link_performance");
    }

    @Override
    public final boolean isValid() {
        // Valid only when the base check passes and eventName is non-empty and matches no
        // EXCLUDED_EVENTS entry exactly.
        return super.isValid() && !ArrayFormatter.contains(EXCLUDED_EVENTS, eventName) && !TextUtils.isEmpty(eventName);
    }

}
