/*
 * Serves as the base for link_performance tracers, which are enabled only when the parent check
 * passes and eventName is set and not one of the excluded startup events.
 */
package app.performance;

import app.cache.base.SearchTracerBase;

import android.text.TextUtils;

import java.util.Arrays;

public abstract class LinkPerformanceTask extends SearchTracerBase {

    public static final String[] EXCLUDED_EVENTS = new String[]{
            "applicaton_start",
            "load_app",
            "load_shortcuts"
    };

    /**
     * Empty by default, so isEnabled stays false until a name is assigned.
     */
    public String eventName = "";

    public LinkPerformanceTask() {
        super("link_performance");
    }

    @Override
    public final boolean isEnabled() {
        return super.isEnabled() && !Arrays.asList(EXCLUDED_EVENTS).contains(eventName) && !TextUtils.isEmpty(eventName);
    }

}
